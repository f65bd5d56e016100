/*
 * Update-statement builder that collects the column values to set and runs the update, returning
 * an int.
 */
package com.mibetro.common.persistence;

public interface UpdateBuilder<T, ID> extends StatementBuilder<T, ID, com.j256.ormlite.stmt.UpdateBuilder<T, ID>> {

    UpdateBuilder updateColumnValue(String columnName, Object value);

    int update();
}
