package com.parse;

/**
 * Robolectric keeps Parse's static state across tests: clear it so the next application can
 * initialize Parse again.
 */
public final class ParseTestReset {

	public static void reset() {
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
		Parse.eventuallyQueue = null;
	}
}
