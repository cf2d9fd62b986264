package com.meltavex.gameskit.renren;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension entry point: AIR creates RenRenGamesKitContext through it, whatever the type.
 */
public class RenRenGamesKitExtension implements FREExtension {

	@Override
	public FREContext createContext(String type) {
		return new RenRenGamesKitContext();
	}

	@Override
	public void initialize() {
		Log.i("anesdk.renren.gameskit.sdk", "initialize");
	}

	@Override
	public void dispose() {
		Log.i("anesdk.renren.gameskit.sdk", "dispose");
	}
}
