/*
 * Keeps one process-wide profile in static fields: game id, carrier and sale codes, app version,
 * rooting flag, per-carrier ids, an analytics key, a push callback URL and server and encoding
 * flags. Values arrive one at a time through the setters or all together from a Bundle via
 * setProfileWithBundle. makeProfileBundleData packs the same fields back into a new Bundle under
 * the same keys, so the two methods round-trip. Terms acceptance and the saved-profile check live
 * in the SharedPreferences file "MyPrefsFile", reached through GvDataManager.
 */
package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

/**
 * There are no instances; every field is static, so whichever call sets a value last is what every
 * caller sees.
 */
public class GvProfileData {
	/**
	 * Carrier ids stored in company; setProfileWithBundle falls back to CARRIER_SKT when the
	 * Bundle has no "carrierId".
	 */
	public static final byte	CARRIER_SKT				= 1;
	public static final byte	CARRIER_KT				= 2;
	public static final byte	CARRIER_LGU				= 3;
	public static final byte	CARRIER_IOS				= 4;
	public static final byte	CARRIER_ANDROID			= 5;
	public static final byte	CARRIER_AMAZON			= 6;
	public static final byte	CARRIER_QIIP			= 7;

	/**
	 * Sale codes held in sale_cd; a Bundle without "saleCode" yields 0, which is neither of these.
	 */
	public static final byte	SALE_CODE_ANDROID_PLUS	= 10;
	public static final byte	SALE_CODE_ANDROID_FREE	= 14;

	/**
	 * Null until makeProfileBundleData first runs; each later call replaces it with a new Bundle.
	 */
	private static Bundle		profileBundle;

	private static boolean		isTestServer;
	private static String		componentName;
	private static int			gid;
	private static byte			sale_cd;
	private static byte			company;
	/**
	 * Compared as an int against the saved "isRooting" preference in isProfileSaved.
	 */
	private static byte			is_rooting				= 0;

	private static String		app_ver;

	private static String		gvEmbers;
	/**
	 * Both stay null until set directly or loaded from a Bundle that holds them.
	 */
	private static String		gvEventParam			= null;
	private static String		gvNewsParam				= null;
	private static String		flurryApiKey;

	private static String		sktAID;
	private static String		ktCID;
	private static String		ktAID;

	private static String		lguARMID;
	private static String		lguAppID;

	/**
	 * Has no setter; it changes only through setProfileWithBundle and is carried along by
	 * makeProfileBundleData.
	 */
	private static boolean		isProfileSent			= false;
	/**
	 * Read and written through isUsingNetworkEncryption and setUsingNetworkEncryption, and sent in
	 * bundles as "isUsingBase64".
	 */
	private static boolean		isUsingBase64			= false;

	/**
	 * Not part of the Bundle keys, so it is neither saved by makeProfileBundleData nor restored by
	 * setProfileWithBundle.
	 */
	private static boolean		needToCheckSIM			= false;
	private static String		c2dmCallbackUrl;

	public static String getApp_ver() {
		return app_ver;
	}

	public static String getC2dmCallbackUrl() {
		return c2dmCallbackUrl;
	}

	public static String getCihEmbers() {
		return gvEmbers;
	}

	public static byte getCompany() {
		return company;
	}

	public static String getComponentName() {
		return componentName;
	}

	public static String getFlurryApiKey() {
		return flurryApiKey;
	}

	public static int getGid() {
		return gid;
	}

	public static String getGvEventParam() {
		return gvEventParam;
	}

	public static String getGvNewsParam() {
		return gvNewsParam;
	}

	public static byte getIs_rooting() {
		return is_rooting;
	}

	public static String getKtAID() {
		return ktAID;
	}

	public static String getKtCID() {
		return ktCID;
	}

	public static String getLguARMID() {
		return lguARMID;
	}

	public static String getLguAppID() {
		return lguAppID;
	}

	public static Bundle getProfileBundle() {
		return profileBundle;
	}

	public static byte getSale_cd() {
		return sale_cd;
	}

	public static String getSktAID() {
		return sktAID;
	}

	public static boolean isNeedToCheckSIM() {
		return needToCheckSIM;
	}

	public static boolean isProfileSaved(Context context) {
		SharedPreferences prefs = GvDataManager.shared().getSharedPreference(context, "MyPrefsFile");
		// A missing version reads as "0.0.0", so any other set app_ver fails the check until a
		// profile is saved.
		String savedVersion = prefs.getString("profilVersion", "0.0.0");
		// An absent key reads as 0, so a device whose is_rooting is 0 matches before anything is
		// stored.
		int savedRooting = prefs.getInt("isRooting", 0);
		// The stored carrier is compared as a string against GvUtils.getCarrierName, so both sides
		// must use the same naming.
		String savedCarrier = prefs.getString("carrier", "0");

		// The saved profile counts only if it is flagged, the app version is the saved one, and the
		// rooting state and carrier match. app_ver must already be set, or equals throws.
		boolean isProfiled =
			prefs.getBoolean("profiled", false)
				&& app_ver.equals(savedVersion) && (getIs_rooting() == savedRooting)
				&& (GvUtils.getCarrierName(context)).equals(savedCarrier);

		// GvUtils.getCarrierName is called again here for the log line, apart from the comparison
		// above.
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tisProfileSaved STR_PROFILED = " + prefs.getBoolean("profiled", false));
		GvUtils.log("|\tversion\t " + app_ver + " : " + savedVersion);
		GvUtils.log("|\trooing\t " + getIs_rooting() + " : " + savedRooting);
		GvUtils.log("|\tCarrier\t "
			+
			GvUtils.getCarrierName(context) + " : " + savedCarrier);
		GvUtils.log("+-------------------------------");

		return isProfiled;
	}

	/**
	 * Gives an int instead of a boolean: 1 when "accept_terms" is true, and 0 when it is false or
	 * has never been written.
	 */
	public static int isTermsAccepted(Context context) {
		SharedPreferences prefs = GvDataManager.shared().getSharedPreference(context, "MyPrefsFile");
		boolean isAccepted = prefs.getBoolean("accept_terms", false);
		return isAccepted ? 1 : 0;
	}

	public static boolean isTestServer() {
		return isTestServer;
	}

	public static boolean isUsingNetworkEncryption() {
		return isUsingBase64;
	}

	public static void makeProfileBundleData() {
		// The old Bundle is cleared before it is dropped, so any caller still holding a reference
		// from getProfileBundle sees it empty.
		if (profileBundle != null) {
			profileBundle.clear();
			profileBundle = null;
		}
		profileBundle = new Bundle();

		// Every key here must match the one read in setProfileWithBundle, or that value is lost on
		// the round trip.
		profileBundle.putBoolean("isTestServer", isTestServer);
		profileBundle.putString("activityUri", componentName);
		profileBundle.putInt("gameID", gid);
		profileBundle.putByte("carrierId", company);
		profileBundle.putByte("saleCode", sale_cd);
		profileBundle.putString("appVersion", app_ver);
		profileBundle.putByte("isRooted", is_rooting);
		profileBundle.putString("flurryApiKey", flurryApiKey);
		profileBundle.putString("sktAID", sktAID);
		profileBundle.putString("ktCID", ktCID);
		profileBundle.putString("ktAID", ktAID);
		profileBundle.putString("lguARMID", lguARMID);
		profileBundle.putString("lguAppID", lguAppID);
		profileBundle.putBoolean("isUsingBase64", isUsingBase64);
		profileBundle.putBoolean("isProfileSent", isProfileSent);
		// The key is spelled "gvEmvers" on both sides (see setProfileWithBundle); renaming only
		// one side breaks the pairing.
		profileBundle.putString("gvEmvers", gvEmbers);
		profileBundle.putString("gvNewsParam", gvNewsParam);
		profileBundle.putString("gvEventParam", gvEventParam);
		profileBundle.putString("c2dmCallbackUrl", c2dmCallbackUrl);
	}

	public static void setAcceptTerms(Context context, boolean value) {
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(context, "MyPrefsFile");
		editor.putBoolean("accept_terms", value);
		// commit writes synchronously and returns only after the preference file is updated.
		editor.commit();
	}

	public static void setApp_ver(String app_ver) {
		GvProfileData.app_ver = app_ver;
	}

	public static void setC2dmCallbackUrl(String c2dmCallbackUrl) {
		GvProfileData.c2dmCallbackUrl = c2dmCallbackUrl;
	}

	public static void setCihEmbers(String gvEmvers) {
		GvProfileData.gvEmbers = gvEmvers;
	}

	public static void setCompany(byte company) {
		GvProfileData.company = company;
	}

	public static void setComponentName(String componentName) {
		GvProfileData.componentName = componentName;
	}

	public static void setFlurryApiKey(String flurryApiKey) {
		GvProfileData.flurryApiKey = flurryApiKey;
	}

	public static void setGid(int gid) {
		GvProfileData.gid = gid;
	}

	public static void setGvEventParam(String param) {
		gvEventParam = param;
	}

	public static void setGvNewsParam(String param) {
		gvNewsParam = param;
	}

	public static void setIs_rooting(byte is_rooting) {
		GvProfileData.is_rooting = is_rooting;
	}

	public static void setKtAID(String ktAID) {
		GvProfileData.ktAID = ktAID;
	}

	public static void setKtCID(String ktCID) {
		GvProfileData.ktCID = ktCID;
	}

	public static void setLguARMID(String lguARMID) {
		GvProfileData.lguARMID = lguARMID;
	}

	public static void setLguAppID(String lguAppID) {
		GvProfileData.lguAppID = lguAppID;
	}

	public static void setNeedToCheckSIM(boolean value) {
		needToCheckSIM = value;
	}

	/**
	 * A null Bundle leaves every field unchanged, but the current values are still logged below.
	 */
	public static void setProfileWithBundle(Bundle bd) {
		if (bd != null) {
			isTestServer = bd.getBoolean("isTestServer");
			componentName = bd.getString("activityUri");
			// Missing keys fall back: gameID to the fixed number shown, carrierId to CARRIER_SKT,
			// saleCode and isRooted to 0. Missing strings become null and missing booleans false,
			// so a sparse Bundle wipes fields that were set before.
			gid = bd.getInt("gameID", 13464);
			company = bd.getByte("carrierId", CARRIER_SKT);
			sale_cd = bd.getByte("saleCode", (byte) 0);
			// If "appVersion" is missing, app_ver becomes null and a later isProfileSaved call
			// throws on app_ver.equals.
			app_ver = bd.getString("appVersion");
			is_rooting = bd.getByte("isRooted", (byte) 0);
			flurryApiKey = bd.getString("flurryApiKey");
			sktAID = bd.getString("sktAID");
			ktCID = bd.getString("ktCID");
			ktAID = bd.getString("ktAID");
			lguARMID = bd.getString("lguARMID");
			lguAppID = bd.getString("lguAppID");
			isUsingBase64 = bd.getBoolean("isUsingBase64");
			isProfileSent = bd.getBoolean("isProfileSent");
			gvEmbers = bd.getString("gvEmvers");
			gvNewsParam = bd.getString("gvNewsParam");
			gvEventParam = bd.getString("gvEventParam");
			c2dmCallbackUrl = bd.getString("c2dmCallbackUrl");
		}

		// Runs whether or not a Bundle was given, dumping the values now in effect.
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tsetProfileWithBundle\t ");
		GvUtils.log("|\tcomponentName\t " + componentName);

		GvUtils.log("|\tgameID\t " + gid);
		GvUtils.log("|\tsaleCode\t " + sale_cd);
		GvUtils.log("|\tcompany\t " + company);
		GvUtils.log("|\tapp_ver\t " + app_ver);
		GvUtils.log("|\tis_rooting\t " + is_rooting);
		GvUtils.log("|\tflurryApiKey\t " + flurryApiKey);

		GvUtils.log("|\tsktAID\t " + sktAID);
		GvUtils.log("|\tktCID\t " + ktCID);
		GvUtils.log("|\tktAID\t " + ktAID);

		GvUtils.log("|\tlguARMID\t " + lguARMID);
		GvUtils.log("|\tlguAppID\t " + lguAppID);

		GvUtils.log("|\tisUsingBase64\t " + isUsingBase64);
		GvUtils.log("|\tisProfileSent\t " + isProfileSent);
		GvUtils.log("|\tchiEmvers\t " + gvEmbers);
		GvUtils.log("|\tgvNewsParam\t " + gvNewsParam);
		GvUtils.log("|\tgvEventParam " + gvEventParam);
		GvUtils.log("|\tc2dmCallbackUrl " + c2dmCallbackUrl);
		GvUtils.log("+-------------------------------");
	}

	public static void setSale_cd(byte sale_cd) {
		GvProfileData.sale_cd = sale_cd;
	}

	public static void setSktAID(String sktAID) {
		GvProfileData.sktAID = sktAID;
	}

	/**
	 * Named differently from its field and from the isTestServer getter, but it sets that same
	 * flag.
	 */
	public static void setUseTestServer(boolean value) {
		isTestServer = value;
	}

	/**
	 * Sets isUsingBase64, the flag that isUsingNetworkEncryption returns.
	 */
	public static void setUsingNetworkEncryption(boolean value) {
		isUsingBase64 = value;
	}
}
