/*
 * An ORMLite entity for one locally stored credential, listed and deleted by TagListingActivity
 * when the user has not upgraded to Firebase.
 */
package com.veldaro.lockerapp.lockerapp.com.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Tag")
public class Tag {

    /**
     * Generated by the database, so it is 0 until the row is created. TagListingActivity widens it
     * to long for the TAGID extra and passes it back to delete the row.
     */
    @DatabaseField(columnName = "TagId", generatedId = true)
    private int tagId;

    @DatabaseField(columnName = "TagName")
    private String tagName;

    @DatabaseField(columnName = "Value")
    private String value;

    @DatabaseField(columnName = "Description")
    private String description;

    /**
     * Stored as a String, so its format is whatever the caller writes.
     */
    @DatabaseField(columnName = "CreatedOn")
    private String createdOn;

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
