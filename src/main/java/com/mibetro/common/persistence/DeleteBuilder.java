/*
 * Delete-statement builder that adds the call which runs the built delete and returns an int.
 */
package com.mibetro.common.persistence;

public interface DeleteBuilder<T, ID> extends StatementBuilder<T, ID, com.j256.ormlite.stmt.DeleteBuilder<T, ID>> {

    int delete();
}
