/*
 * Generic database access for StaticData subclasses, each resolved to its own Dao through the
 * shared persistence helper. Saves insert or replace rows by server id. The helper also reads and
 * deletes by id, clears a whole table, and checks whether a table has any rows.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

class StaticDataDbHelper {
    /**
     * Shared source of DAOs and of the connection that table clearing uses.
     */
    private final CommonPersistenceHelper _dbHelper;

    StaticDataDbHelper(CommonPersistenceHelper dbHelper) {
        _dbHelper = dbHelper;
    }

    <T extends StaticData> Dao<T, Integer> getDao(Class<T> clazz) {
        return _dbHelper.getDaoWrapper(clazz);
    }

    <T extends StaticData> QueryBuilder<T, Integer> queryBuilder(Class<T> clazz) {
        return getDao(clazz).queryBuilder();
    }

    <T extends StaticData> void saveToDB(T item, Class<T> clazz) {
        final Dao<T, Integer> dao = getDao(clazz);
        dao.createOrUpdate(item);
    }

    <T extends StaticData> void bulkSaveToDB(final Collection<T> items, Class<T> clazz) {
        final Dao<T, Integer> dao = getDao(clazz);
        // All createOrUpdate calls run inside one callBatchTasks call on the same DAO rather than
        // as separate saves.
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (T item : items) {
                    dao.createOrUpdate(item);
                }
                return null;
            }
        });
    }

    <T extends StaticData> T getByServerId(int serverId, Class<T> clazz) {
        final Dao<T, Integer> dao = getDao(clazz);
        // Looks the row up by its server-id primary key.
        return dao.queryForId(serverId);
    }

    <T extends StaticData> void deleteFromDB(int serverId, Class<T> clazz) {
        Dao dao = getDao(clazz);
        dao.deleteById(serverId);
    }

    <T extends StaticData> void deleteAllFromDB(Class<T> clazz)  {
        try {
            // Removes every row of the class's table. The checked SQLException is rethrown
            // unchecked, so callers need no throws clause.
            TableUtils.clearTable(_dbHelper.getConnectionSource(), clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    <T extends StaticData> boolean isTypeEmpty(Class<T> clazz) {
        // True only when the table has zero rows.
        return getDao(clazz).countOf() == 0L;
    }



    
}
