/*
 * Maps each actor kind to a fixed integer id and back. fromInt scans every constant and throws a
 * RuntimeException for an id that matches none.
 */
package com.mibetro.corrigonet.data;

public enum ActorType {
    EMPLOYEE(1),
    VENDOR(3),
    WORK_ORDER(15),
    SITE(8),
    INVOICE(29),
	;

	private int _typeId;

	ActorType(int typeId) {
		_typeId = typeId;
	}

	public int toInt() {
		return _typeId;
	}

	public static ActorType fromInt(int typeId) {
		for (ActorType at : ActorType.values()) {
			if (at.toInt() == typeId) {
				return at;
			}
		}
		throw new RuntimeException("Actor type not found!");
	}
}
