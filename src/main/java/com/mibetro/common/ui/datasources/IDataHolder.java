/*
 * Minimum state a data source needs from its holder: a loading task number and a first-load flag.
 */
package com.mibetro.common.ui.datasources;

public interface IDataHolder {

	public long getLoadingTaskNumber();
	
	public boolean isAfterFirstLoad();
	
	public void setAfterFirstLoad(boolean afterFirstLoad);
}
