/*
 * Named load states, each tagged with an integer id held in a private field.
 */
package com.mibetro.common.ui.datasources;

public enum DataSourceState {
	NOT_LOADED(0),
	LOADING(1),
	LOADED(2),
	;
	DataSourceState(int stateId) {
		_stateId = stateId;
	}
	
	private final int _stateId;
}
