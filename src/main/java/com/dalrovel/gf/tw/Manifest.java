/*
 * Groups permission name strings as constants under a nested permission class.
 */
package com.dalrovel.gf.tw;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.dalrovel.gf.tw.permission.C2D_MESSAGE";
		public static final String READ_EXTERNAL_STORAGE="android.permission.READ_EXTERNAL_STORAGE";
	}
}
