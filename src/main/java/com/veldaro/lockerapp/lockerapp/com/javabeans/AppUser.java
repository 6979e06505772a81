/*
 * Holds one user's details as public strings with matching getters and setters, so values can be
 * set either directly or through the accessors. UserTBService.CreateUserByFirebaseUserObject reads
 * the uid, display name, email address and encryption key from it to build a UserTB row. Dates are
 * kept as strings and never parsed here.
 */
package com.veldaro.lockerapp.lockerapp.com.javabeans;

public class AppUser {

    //User Node
    public String uid;
    public String displayname;
    public String emailaddress;
    public String oldpassword;
    public String createdon;
    public String lastlogindate;
    public String encryptionkey;

    /**
     * No-argument constructor, as the JavaBeans convention expects.
     */
    public AppUser(){

    }

    /**
     * All seven parameters are strings, so passing them in the wrong order still compiles; the
     * order is uid, display name, email, old password, created-on, last login, encryption key.
     */
    public AppUser(String uid, String displayname, String emailaddress, String oldpassword,
                   String createdon, String lastlogindate, String encryptionkey) {

        this.uid = uid;
        this.displayname = displayname;
        this.emailaddress = emailaddress;
        this.oldpassword = oldpassword;
        this.createdon = createdon;
        this.lastlogindate = lastlogindate;
        this.encryptionkey = encryptionkey;
    }

    public String getEncryptionkey() {
        return encryptionkey;
    }

    /**
     * No check is made, so a null key is stored as is.
     */
    public void setEncryptionkey(String encryptionkey) {
        this.encryptionkey = encryptionkey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getEmailaddress() {
        return emailaddress;
    }

    public void setEmailaddress(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public String getOldpassword() {
        return oldpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public String getCreatedon() {
        return createdon;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public String getLastlogindate() {
        return lastlogindate;
    }

    public void setLastlogindate(String lastlogindate) {
        this.lastlogindate = lastlogindate;
    }
}
