/*
 * Holds one database version step, old and new version numbers, with its upgrade SQL statements.
 */
package com.app.lorrera.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade statements res/xml/sql lists for one database version step.
 */
public class UpgradeSqlInfo {

    private int oldVersion;
    private int newVersion;
    /**
     * Never null; callers add statements to the list that getSqlList returns.
     */
    private final List<String> sqlList = new ArrayList<>();

    public void setOldVersion(int oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public List<String> getSqlList() {
        return sqlList;
    }
}
