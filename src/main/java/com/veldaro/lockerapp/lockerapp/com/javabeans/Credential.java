/*
 * A plain bean that Firebase maps to and from records under "credential". TagListingActivity reads
 * these records with getValue(Credential.class) and then replaces the title and description with
 * decrypted text.
 */
package com.veldaro.lockerapp.lockerapp.com.javabeans;

/**
 * A credential stored under the Firebase node "credential". Title, value and description are held
 * encrypted with the owner's key; appuseruid is the owner's Firebase UID.
 */
public class Credential {

    /**
     * Public fields whose lowercase names match the record keys let Firebase's mapper fill them;
     * appuseruid is the field the listing query filters on.
     */
    public String appuseruid;
    public String createdon;
    public String creationchannel;
    public String description;
    public String title;
    /**
     * Deletion in TagListingActivity uses this value as the child key, so it must equal the
     * record's key under "credential".
     */
    public String uid;
    public String value;
    public String updatedon;
    public String updationchannel;

    /**
     * Firebase's deserializer needs this no-argument constructor to build an instance before
     * filling the fields.
     */
    public Credential(){

    }

    public void setAppuseruid(String appuseruid) {
        this.appuseruid = appuseruid;
    }

    public String getCreatedon() {
        return createdon;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public void setCreationchannel(String creationchannel) {
        this.creationchannel = creationchannel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    public void setUpdationchannel(String updationchannel) {
        this.updationchannel = updationchannel;
    }
}
