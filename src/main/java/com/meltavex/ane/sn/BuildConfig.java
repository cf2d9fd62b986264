package com.meltavex.ane.sn;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
