/*
 * Lets click handlers ask whether a dialog has begun stopping.
 */
package com.mibetro.common.ui.dialogs;

public interface StoppableDialog {

	public boolean isStopping();
	
}
