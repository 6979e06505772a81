/*
 * Wraps an ORMLite DAO for the Tag table, fetched from the shared DBHelper in the constructor, and
 * offers query, create, update and delete calls by id or by object. Each method catches
 * SQLException, logs it and returns a fallback instead of throwing: null for reads, false for
 * writes. The constructor must succeed first, since tagDao is set only there.
 */
package com.veldaro.lockerapp.lockerapp.com.database.services;

import android.content.Context;
import android.util.Log;

import com.veldaro.lockerapp.lockerapp.com.database.DBHelper;
import com.veldaro.lockerapp.lockerapp.com.database.Tag;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class TagService {

    private final String TAG = "TagService"; //debugging

    /**
     * Set once in the constructor and read by every method; its Long key type lets the long id
     * parameters autobox.
     */
    private Dao<Tag, Long> tagDao;

    public TagService(Context context) throws SQLException {

        try {
            DBHelper dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
            tagDao = dbHelper.getTagDao();
        } catch (SQLException e) {
            // Rethrowing makes construction fail rather than leaving an object with a null tagDao.
            throw e;
        }
    }

    public List<Tag> GetAllCredentials() {

        //-------------------------------------------------------------------------------------
        // Query for all of the tags.
        //-------------------------------------------------------------------------------------
        List<Tag> tags = null;

        try {
            // An empty table yields an empty list, while a failed query leaves tags null, so
            // callers can tell the two apart.
            tags = tagDao.queryForAll();

        } catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);  //to Android monitor.
        }
        return tags;
    }

    public boolean DeleteCredentialById(long Id) {

        //-------------------------------------------------------------------------------------
        // Delete tag by Id.
        //-------------------------------------------------------------------------------------
        boolean flag = false;
        try {
            int rows = tagDao.deleteById(Id);
            // deleteById reports the rows removed, so deleting id 7 twice returns true and then
            // false.
            flag = rows > 0;

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return flag;
    }

    public boolean CreateCredential(Tag cred) {

        //-------------------------------------------------------------------------------------
        // Create a new tag.
        //-------------------------------------------------------------------------------------
        boolean flag = false;
        try {
            int rows = tagDao.create(cred);
            flag = rows > 0;

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return flag;
    }

    public boolean UpdateCredential(Tag cred) {

        //-------------------------------------------------------------------------------------
        // Update an existing tag.
        //-------------------------------------------------------------------------------------
        boolean flag = false;
        try {
            // Update matches on the object's id, so a Tag whose id is not stored changes 0 rows
            // and gives false.
            int rows = tagDao.update(cred);
            flag = rows > 0;

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return flag;

    }

    public Tag GetCredentialById(long id) {

        //-------------------------------------------------------------------------------------
        // Query for a tag by Id.
        //-------------------------------------------------------------------------------------
        Tag tag = null;
        try {
            // queryForId gives null when no row matches, the same result a caller sees after a
            // logged failure.
            tag = tagDao.queryForId(id);

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);  //this goes to the Android monitor
        }
        return tag;
    }
}
