package com.veldaro.lockerapp.lockerapp.com.database.services;

import android.content.Context;
import android.util.Log;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.database.DBHelper;
import com.veldaro.lockerapp.lockerapp.com.database.UserTB;
import com.veldaro.lockerapp.lockerapp.com.javabeans.AppUser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Methods here log database errors and return null or false instead of throwing, so callers must
 * check results. Only the constructor propagates SQLException.
 */
public class UserTBService {

    //Old User Scenarios
    //1) Old User created and upgraded to new one - FirebaseUserUID should save in UserTB and IsUpgraded is 1
    //2) Old User didn't get upgraded to new one - New User should be created in new setup. UserTB should be
    //      created with new Auth and FireBaseUserUID

    private Keys keys;

    //This class is responsible for all DB operations on the UserTB table.  It shouldn't know
    //about Activities.
    private final String TAG = "UserTBService"; //debugging
    private Dao<UserTB, Long> userDao;

    /**
     * <p>
     *     Constructor for the UserTBService class
     * </p>
     * @param context
     * @throws SQLException
     */
    public UserTBService(Context context) throws SQLException {

        try {
            //-------------------------------------------------------------------------------------
            // Initialize the userDao member variable, which is used throughout this class.
            //-------------------------------------------------------------------------------------
            DBHelper dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);

            userDao = dbHelper.getUserDAO();

            //-------------------------------------------------------------------------------------
            // Initialize Keys object
            //-------------------------------------------------------------------------------------
            keys = new Keys();

        } catch (SQLException e) {

            // Rethrown so the service is never built with a null userDao.
            throw e;  //throw an exception to the caller.
        }
    }

    public Boolean IsUserUpgradedToFirebase(){

        //-------------------------------------------------------------------------------------
        // Check to see if any existing users in the database have been upgraded to Firebase
        // Return true if yes, false otherwise
        //-------------------------------------------------------------------------------------
        Boolean upgradedToFirebase = false;

        try{
            //Check if UserTB table is empty, return true, otherwise if not empty check if user is upgraded
            List<UserTB> allUsers = userDao.queryForAll();

            // An empty table counts as upgraded, since there are no old users to migrate. A query
            // failure falls through and returns false.
            if(allUsers.size() > 0){

                // queryForEq takes the column name, so this string must match UserTB's column for
                // the upgraded flag.
                List<UserTB> upgradedUsers = userDao.queryForEq("UpgradedToFirebase", true);

                if(upgradedUsers != null && upgradedUsers.size() > 0) {

                    upgradedToFirebase = true;

                }

            }else{
                upgradedToFirebase = true;
            }

        }catch (SQLException sqlEx){
            Log.e(TAG, sqlEx.getMessage(), sqlEx);  //this goes to the Android monitor
            sqlEx.printStackTrace();

        }

        return upgradedToFirebase;
    }

    /**
     * <p>
     *     Return a list of users based on Firebase User UID.
     * </p>
     * @return
     */
    public List<UserTB> GetUsersByFirebaseUserUID(String FirebaseUserUID) {

        //-------------------------------------------------------------------------------------
        // Query for users by FirebaseUserUID
        //-------------------------------------------------------------------------------------
        List<UserTB> upgradedUsers = null;

        try{

            // An empty list means no user has this UID, while null means the query failed.
            upgradedUsers = userDao.queryForEq("FirebaseUserUID", FirebaseUserUID);


        }catch (SQLException sqlEx){
            Log.e(TAG, sqlEx.getMessage(), sqlEx);  //this goes to the Android monitor
        }

        return upgradedUsers;
    }

    /**
     * </p>
     *      This method when called with User TB object sets that object to DB.
     * </p>
     * @param userTBObject
     * @return
     */
    public Boolean UpdateUserByUserTBObject(UserTB userTBObject){

        //-------------------------------------------------------------------------------------
        // This method when called with User TB object sets that object to DB.
        //-------------------------------------------------------------------------------------
        boolean returnVal = false;

        try {

            // The row count from update is ignored. The method returns true whenever no exception
            // occurs, even if no row had this object's id.
            userDao.update(userTBObject);
            returnVal = true;

            Log.d(TAG, "User updated successfully");

        } catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);  //this goes to the Android monitor
        }

        return returnVal;
    }

    public String GetUserEncryptionKey(String FbUserUID) {

        //-------------------------------------------------------------------------------------
        // Create a forEq pair to key-off one field value
        //-------------------------------------------------------------------------------------
        String encryptKeyNew = null;

        try{

            List<UserTB> userList = userDao.queryForEq("FirebaseUserUID", FbUserUID);

            // If several rows share the UID, only the first returned row's key is used. No match
            // or an error gives null.
            if(userList != null && userList.size() >= 1){
                UserTB userObj = userList.get(0);
                encryptKeyNew = userObj.getEncryptionKey();
            }

        }catch(Exception ex){

            Log.e(TAG, ex.getMessage(), ex);
        }

        return encryptKeyNew;
    }

    /**
     * </p>
     *     This method transforms the AppUser object to UserTB object and persists it to database.
     * </p>
     *     Note:
     * <p>
     *     INPUT: appUser(AppUser object),
     *     OUTPUT(Return Value): true, or false
     * </p>
     * @param appUser Input: AppUser object
     * @return true or false
     */
    public Boolean CreateUserByFirebaseUserObject(AppUser appUser){

        //-------------------------------------------------------------------------------------
        // Create a record in the User table after the user has been created in Firebase
        //-------------------------------------------------------------------------------------
        boolean returnVal = true;

        try {

            UserTB user = new UserTB();

            user.setFirebaseUserUID(appUser.getUid());
            user.setIsActive(1);
            // After this row is stored, IsUserUpgradedToFirebase returns true.
            user.setUpgradedToFirebase(true);
            user.setUserName(appUser.getDisplayname());
            user.setAuthType(1);

            //Add current system date when user signs into the app
            user.setLastLoginDate(keys.GetCurrentDateString());
            // The key is copied as given. GetUserEncryptionKey later reads it back by the same
            // Firebase UID.
            user.setEncryptionKey(appUser.getEncryptionkey());
            user.setEmailAddress(appUser.getEmailaddress());

            userDao.create(user);
            Log.d(TAG, "User created successfully");

        } catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);  //this goes to the Android monitor
            returnVal = false;
        }

        return returnVal;
    }

    public Boolean CreateUserByUserTBOject(UserTB user){

        //-------------------------------------------------------------------------------------
        // Create a new record in the Users table.
        //-------------------------------------------------------------------------------------
        boolean returnVal = false;

        // A null user returns false without touching the database.
        if(user != null) {

            try {

                userDao.create(user);
                returnVal = true;
                Log.d(TAG, "User created successfully");

            } catch (Exception e) {

                Log.e(TAG, e.getMessage(), e);  //this goes to the Android monitor
                e.printStackTrace();
            }
        }

        return returnVal;
    }

    public List<UserTB> GetAllUsers(){

        //-------------------------------------------------------------------------------------
        // Query for all users.
        //-------------------------------------------------------------------------------------
        List<UserTB> returnObj = null;

        try{

            returnObj = userDao.queryForAll();

        } catch (SQLException sqlEx){

            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        }

        return returnObj;
    }

    public List<UserTB> GetNotUpgradedUsers(){

        //-------------------------------------------------------------------------------------
        // Query for all not upgraded to Firebase yet.
        //-------------------------------------------------------------------------------------
        List<UserTB> userList = null;

        try{

            // Returns null on query failure and an empty list when every user is already upgraded.
            userList = userDao.queryForEq("UpgradedToFirebase", false);

        }catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);  //this goes to the Android monitor
            e.printStackTrace();
        }

        return userList;
    }
}
