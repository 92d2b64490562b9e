package com.app.lorrera.callback;

import com.shared.core.SharedInstance;

/**
 * Process-wide holders with plain static fields. Each returns null until its setter has run.
 */
public class GlobalHolder {

    private static SharedInstance primary;
    private static SharedInstance secondary;

    public static SharedInstance getPrimary() {
        return primary;
    }

    public static void setPrimary(SharedInstance primary) {
        GlobalHolder.primary = primary;
    }

    public static SharedInstance getSecondary() {
        return secondary;
    }

    public static void setSecondary(SharedInstance secondary) {
        GlobalHolder.secondary = secondary;
    }

}
