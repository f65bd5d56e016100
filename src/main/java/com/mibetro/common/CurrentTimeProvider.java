/*
 * Supplies the current time through a replaceable static instance, so code or tests can install a
 * subclass that overrides currentLocalTimeImpl; resetCurrentProvider goes back to the system
 * clock.
 */
package com.mibetro.common;

public class CurrentTimeProvider {
	private static CurrentTimeProvider _provider = new CurrentTimeProvider();

	public static void setProvider(CurrentTimeProvider currentTimeProvider) {
		_provider = currentTimeProvider;
	}
	
	public static void resetCurrentProvider(){
		setProvider(new CurrentTimeProvider());
	}
	
	public static long currentLocalTime() {
		return _provider.currentLocalTimeImpl();
	}
	
	protected long currentLocalTimeImpl() {
		return System.currentTimeMillis();
	}

}
