/*
 * Data operations whose toString yields a one-character code, e.g. "i" for INSERT.
 */
package com.mibetro.corrigonet.data;

public enum Operation {
    INSERT('i'),
    UPDATE('m'),
    DELETE('d'),
    REPLACE('r'),
	;

	char _operation;

	Operation(char operation) {
		_operation = operation;
	}

	@Override
	public String toString() {
		return Character.toString(_operation);
	}
}
