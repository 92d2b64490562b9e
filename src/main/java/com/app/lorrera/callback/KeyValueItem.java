/*
 * Plain holder of an int type, a name and a value. The value can only be written through this
 * class.
 */
package com.app.lorrera.callback;

public class KeyValueItem {
    private int type;
    private String name;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
