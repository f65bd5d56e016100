/*
 * Hands out increasing int ids from a counter; the shared global generator starts at 10000, so its
 * first id is 10001.
 */
package com.mibetro.common.utils;

public class UniqueIdGenerator {
	public static final int DEFAULT_INITIAL_ID = 10000;

	private static UniqueIdGenerator _generator = new UniqueIdGenerator(DEFAULT_INITIAL_ID);
	public static int generateNextGlobalId() {
		return _generator.generateNextId();
	}

	private int _currentId = 0;

	public UniqueIdGenerator(int currentId) {
		_currentId = currentId;
	}

	public synchronized int generateNextId() {
		return ++_currentId;
	}
}
