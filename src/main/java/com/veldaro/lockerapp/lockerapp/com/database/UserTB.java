/*
 * An ORMLite entity for the local user profile, which holds the login name, password, last-login
 * date, encryption key and the link to a Firebase account. After a Firebase login the tests expect
 * the profile's name, UID and encryption key to match the account's appuser record on the server.
 */
package com.veldaro.lockerapp.lockerapp.com.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserTB")
public class UserTB {

    /**
     * A boxed Long generated by the database, so it is null until the row is inserted.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private Long id;

    @DatabaseField(columnName = "UserName")
    private String userName;

    @DatabaseField(columnName = "Password")
    private String password;

    @DatabaseField(columnName = "IsActive")
    private int isActive;

    @DatabaseField(columnName = "AuthType")
    private int authType;

    /**
     * A String, not a date type, so its ordering and parsing depend on the format the writer uses.
     */
    @DatabaseField(columnName = "LastLoginDate")
    private String lastLoginDate;

    /**
     * After a Firebase login the tests expect this to equal the encryptionkey of the appuser
     * record; TagListingActivity's Firebase path looks up a key by UID to decrypt credentials.
     */
    @DatabaseField(columnName = "EncryptionKey")
    private String encryptionKey;

    @DatabaseField(columnName = "EmailAddress")
    private String emailAddress;

    @DatabaseField(columnName = "UpgradedToFirebase")
    private boolean upgradedToFirebase;

    /**
     * After a Firebase login the tests expect this to equal the uid stored in that account's
     * appuser record.
     */
    @DatabaseField(columnName = "FirebaseUserUID")
    private String firebaseUserUID;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setUpgradedToFirebase(boolean upgradedToFirebase) {
        this.upgradedToFirebase = upgradedToFirebase;
    }

    public String getFirebaseUserUID() {
        return firebaseUserUID;
    }

    public void setFirebaseUserUID(String firebaseUserUID) {
        this.firebaseUserUID = firebaseUserUID;
    }
}
