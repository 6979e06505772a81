/*
 * An ORMLite helper for the local SQLite file that, on first creation, builds the UserTB, Tag and
 * LoginInfo tables and inserts the single LoginInfo row, marked as a first install and logged out.
 * The DAOs are created lazily and cached for the life of the helper instance.
 */
package com.veldaro.lockerapp.lockerapp.com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "lockerapp.db";
    private static final int DATABASE_VERSION = 1;
    private final String TAG = "DBHelper";

    private Dao<UserTB, Long> userDao;
    private Dao<Tag, Long> tagDao;
    private Dao<LoginInfo, Long> loginInfoDao;

    public DBHelper(Context context) {
        // A null cursor factory selects the default; the version passed here decides when
        // onUpgrade is called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserTB.class);
            TableUtils.createTable(connectionSource, Tag.class);
            TableUtils.createTable(connectionSource, LoginInfo.class);

            //the single LoginInfo row, updated when the first profile is registered
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setUid(Keys.LOGIN_INFO_ID);
            loginInfo.setFirstInstall(true);
            loginInfo.setLoggedIn(false);
            // This goes through the lazy getter, because the DAO fields are still null while
            // onCreate runs.
            getLoginInfoDAO().create(loginInfo);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            // Rethrowing makes the failure visible instead of leaving an empty schema behind;
            // SQLiteOpenHelper runs onCreate inside a transaction, so the throw rolls back the
            // tables created before it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        //only one version of the schema exists
    }

    public Dao<UserTB, Long> getUserDAO() throws SQLException {
        // Each getter builds its DAO on first use and then returns the same object; the other two
        // getters follow the same pattern.
        if (userDao == null) {
            userDao = getDao(UserTB.class);
        }
        return userDao;
    }

    public Dao<Tag, Long> getTagDao() throws SQLException {
        if (tagDao == null) {
            tagDao = getDao(Tag.class);
        }
        return tagDao;
    }

    public Dao<LoginInfo, Long> getLoginInfoDAO() throws SQLException {
        if (loginInfoDao == null) {
            loginInfoDao = getDao(LoginInfo.class);
        }
        return loginInfoDao;
    }
}
