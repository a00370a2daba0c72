package com.valredor.utilities.cwstart;

/**
 * Contains all status values that are supported for any type of engine objects.
 */
class StatusConst {
	static final int START = 0;
	static final int STOP = 1;
	static final int PAUSE = 2;
	static final int RESUME = 3;
	static final int ACTIVATE = 4;
	static final int DEACTIVATE = 5;
	static final int SHUTDOWN = 6;
	static final int SHUTDOWN_IMMEDIATE = 7;
	static final int SHUTDOWN_GRACEFUL = 8;	
	
	/**
	 * Each constant above is the position of its word in this array, so the two must keep the same
	 * order.
	 */
	static final String[] STATE_STRINGS = { "start", 
										    "stop",
											"pause",
											"resume",
											"activate",
											"deactivate",
											"shutdown",
											"shutdown_immediate",
											"shutdown_graceful"};
	
	/**
	 * Helper function that converts a given string to its equivalent integer value or returns -1 if
	 * it can not be found.
	 * 
	 * @param sValue
	 * @return index of the matching state, or -1
	 */
	public static int convertString(String sValue) {
		// The first match wins, and the case of the input is ignored.
		for ( int i=0;i<STATE_STRINGS.length;i++ ) {
			if ( sValue.equalsIgnoreCase(STATE_STRINGS[i]) ) {
				return i;
			}
		}
		return -1;
	}
}
