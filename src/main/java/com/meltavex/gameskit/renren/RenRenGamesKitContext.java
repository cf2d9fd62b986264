/*
 * Exposes the device and app lookups of RenRenGamesKitUtil to an Adobe AIR native extension.
 * getFunctions builds a table from ActionScript-visible names to function objects, and each entry
 * forwards to one static util method, wrapping the returned string with FREObject.newObject.
 * Entries that need Android services pass context.getActivity() down, so their results depend on
 * the runtime supplying an activity; the util methods answer the text "null" when it does not. The
 * map is rebuilt on each getFunctions call, and the context keeps no state of its own.
 */
package com.meltavex.gameskit.renren;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class RenRenGamesKitContext extends FREContext {

	/**
	 * Only logs, because the context holds no fields or resources that would need releasing.
	 */
	@Override
	public void dispose() {
		Log.i("anesdk.renren.gameskit.sdk","dispose");
	}

	// return functions for AIR native use
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map is built on every call. The keys must match the names the ActionScript side
		// uses when it calls into the extension, so a renamed key no longer matches those calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("GamesKitRENREN_getDeviceType",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getDeviceType());
					}
				});
		functionMap.put("GamesKitRENREN_getDeviceVersion",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getDeviceVersion());
					}
				});
		functionMap.put("GamesKitRENREN_getAppType",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getAppType());
					}
				});
		// Both UUID1 and UUID2 end up in getUUID, so they return the same value.
		functionMap.put("GamesKitRENREN_getUUID1",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getUUID(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getUUID2",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getUUID2(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getIMEI",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getIMEI(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getMAC",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getMac(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getConnectType",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getConnectInfo(context.getActivity()));
					}
				});
		// Returns the same value as GamesKitRENREN_getDeviceType, because getDetailDeviceType just
		// delegates to getDeviceType.
		functionMap.put("GamesKitRENREN_getDetailDeviceType",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getDetailDeviceType());
					}
				});
		// The answer is the constant string "false", not a Boolean, so the caller receives text.
		functionMap.put("GamesKitRENREN_isJailBroken",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.isJailBroken());
					}
				});
		// Returns a dotted version derived from the package versionCode, not the versionName.
		functionMap.put("GamesKitRENREN_getAppVersion",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getAppVersion(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getAppID",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getAppID(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getGameID",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getGameID(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getDomain",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getDomain(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getF",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getF(context.getActivity()));
					}
				});
		functionMap.put("GamesKitRENREN_getSDKVersion",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						return FREObject.newObject(RenRenGamesKitUtil.getSDKVersion());
					}
				});
		// Takes an optional first argument. With no arguments it does nothing, and any extra
		// arguments are ignored.
		functionMap.put("GamesKitRENREN_printLog",
				new RenRenGamesKitFunction() {
					@Override
					public FREObject invoke(FREContext context,
							FREObject[] args) throws Exception {
						if (args.length > 0){
							Log.i("anesdk.renren.gameskit.sdk", args[0].getAsString());
						}
						// No result object is produced for the caller.
						return null;
					}
				});
	
		return functionMap;
	}

}
