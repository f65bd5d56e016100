/*
 * The three provider kinds, with fixed ids 0, 1 and 2 in declaration order.
 */
package com.mibetro.corrigonet.wo;

public enum ProviderType {
	EMPLOYEE(0), DISCONNECTED_PROVIDER(1), CONNECTED_PROVIDER(2);
	
	private final int _typeId;

	private ProviderType(int typeId) {
		_typeId = typeId;
	}

	public int getTypeId() {
		return _typeId;
	}
}
