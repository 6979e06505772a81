/*
 * An ORMLite entity for the single LoginInfo row that DBHelper creates alongside the schema; only
 * setters are declared here.
 */
package com.veldaro.lockerapp.lockerapp.com.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LoginInfo")
public class LoginInfo {

    /**
     * id = true without generation means the key is set by code, DBHelper using Keys.LOGIN_INFO_ID
     * for it.
     */
    @DatabaseField(columnName = "UID", id = true)
    private long uid;

    @DatabaseField(columnName = "UserId")
    private String userId;

    @DatabaseField(columnName = "FirstInstall")
    private boolean firstInstall;

    @DatabaseField(columnName = "LoggedIn")
    private boolean loggedIn;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
