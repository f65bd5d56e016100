package com.mibetro.corrigonet.alert;

/**
 * Stored as a column of BaseAlert, so renaming a constant breaks existing rows.
 */
public enum AlertTypes {
	FORCED_LOGOUT, //Force customer logout
	SERVER_ALERT, //Alert during refresh
	SERVER_ERROR, //reported server errors
	BACKGROUND_ERROR, //Errors occurred in background
}
