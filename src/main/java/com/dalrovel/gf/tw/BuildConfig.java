package com.dalrovel.gf.tw;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
