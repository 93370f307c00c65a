/*
 * Holds two compile-time boolean flags; the private constructor blocks instantiation.
 */
package com.bz.bige;

public class BigeConst {
	public static final boolean isDebug = false;
	public static final boolean isUseWakeLock = true;
	
	private BigeConst() {}

}
