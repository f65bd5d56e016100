/*
 * Base ORMLite SQLite helper whose subclasses list the entity classes. onCreate builds a table for
 * each of them, and onUpgrade drops and rebuilds all of them, which discards stored rows, and
 * records that an upgrade happened. The _isCreated flag is false while tables are being dropped.
 * getDaoWrapper checks it, so DAO and builder requests made during a reset throw instead of
 * reaching missing tables. The builder helpers all go through getDaoWrapper.
 */
package com.mibetro.common.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.common.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public abstract class CommonPersistenceHelper extends OrmLiteSqliteOpenHelper {

    private final String TAG = getClass().getSimpleName();
    /**
     * Starts true, so DAOs can be fetched on a database that already exists and never runs
     * onCreate.
     */
    private boolean _isCreated = true;
    private final Object _lock = new Object();

    /**
     * Set only by onUpgrade, so callers can detect that earlier data was discarded.
     */
    private boolean _isUpgraded;

    protected CommonPersistenceHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null /*use default db cursor factory*/, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        dropTables();
        createTables();
        _isUpgraded = true;
    }

    public void createTables() {
        final ConnectionSource connectionSource = getConnectionSource();
        try {
            Log.d(TAG, "createTables is started...");
            for (final Class<?> clazz : getPersistentEntities()) {
                TableUtils.createTable(connectionSource, clazz);
            }
        } catch (final SQLException e) {
            Log.e(TAG, "Unable to create databases", e);
            throw new RuntimeException(e);
        } finally {
            // Set in finally, so the flag is true after this call even when a table creation
            // threw.
            _isCreated = true;
        }
    }

    public void dropTables() {
        // Cleared before any drop. If a drop fails, the flag stays false and DAO access keeps
        // throwing until createTables runs.
        _isCreated = false;
        final ConnectionSource connectionSource = getConnectionSource();
        try {
            Log.d(TAG, "dropTables is started...");
            for (final Class<?> clazz : getPersistentEntities()) {
                // The true argument makes ORMLite ignore drop errors, such as a table that does
                // not exist.
                TableUtils.dropTable(connectionSource, clazz, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to upgrade database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes all rows from each entity table but keeps the schema and leaves _isCreated
     * unchanged.
     */
    public void cleanTables() {
        final ConnectionSource connectionSource = getConnectionSource();
        try {
            Log.d(TAG, "cleanTables is started...");
            for (final Class<?> clazz : getPersistentEntities()) {
                TableUtils.clearTable(connectionSource, clazz);
            }
        } catch (final SQLException e) {
            Log.e(TAG, "Failed to clean tables", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps ORMLite's DAO for the class in the package's own Dao type. SQLException becomes a
     * RuntimeException.
     */
    public <T, ID> Dao<T, ID> getDaoWrapper(Class<T> clazz) {
        if (!_isCreated) {
            throw new RuntimeException("Trying to access DB during reset DB operation");
        }
        try {
            com.j256.ormlite.dao.Dao<T, ID> innerDao = getDao(clazz);
            return new Dao<T, ID>(innerDao);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public <T, ID> QueryBuilder<T, ID> queryBuilder(Class<T> clazz) {
        if (!_isCreated) {
            // Only logs here. The getDaoWrapper call below throws in the same state.
            Log.e(TAG, "Trying to access DB while it is not created yet");
        }
        final Dao<T, ID> dao = getDaoWrapper(clazz);
        return dao.queryBuilder();
    }

    public <T, ID> UpdateBuilder<T, ID> updateBuilder(Class<T> clazz) {
        final Dao<T, ID> dao = getDaoWrapper(clazz);
        return dao.updateBuilder();
    }

    public <T, ID> DeleteBuilder<T, ID> deleteBuilder(Class<T> clazz) {
        final Dao<T, ID> dao = getDaoWrapper(clazz);
        return dao.deleteBuilder();
    }

    public boolean isUpgraded() {
        return _isUpgraded;
    }

    public boolean isCreated() {
        return _isCreated;
    }

    /**
     * Entity classes whose tables are created, dropped and cleared, processed in array order.
     */
    protected abstract Class[] getPersistentEntities();
}
