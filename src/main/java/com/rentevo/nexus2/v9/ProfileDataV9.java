/*
 * Holds one process-wide profile in static fields, filled either from a Bundle by
 * setProfileWithBundle or field by field through the setters. makeProfileBundleData copies the
 * fields into a new Bundle that getProfileBundle then returns, so getProfileBundle gives null
 * until makeProfileBundleData has run at least once. Alongside this, the class keeps terms
 * acceptance under "accept_terms" in the NexusUtilsV9 preferences file. isProfileSaved compares
 * the current version, rooting flag and carrier name against values stored in that same file.
 * isProfileSaved calls app_ver.equals, so an app version must be set before it is called.
 */
package com.rentevo.nexus2.v9;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ProfileDataV9{
	
	
	
	//========================================================================
	//application data
	private static byte is_rooting = 0;
	private static int gid;
	private static byte company;
	private static byte sale_cd;
	private static String app_ver;

	/**
	 * Read and written through isUsingNetworkEncryption and setUsingNetworkEncryption, which use
	 * this same flag under a different name.
	 */
	private static boolean isUsingBase64 =false;
	private static boolean isProfileSent =false;

	//company
	private static String flurryApiKey;
	private static String sktAID;
	private static String ktAID;
	private static String ktCID;
	private static String lguAppID;
	private static String lguARMID;

	//========================================================================
	//constants
	public static final byte CARRIER_SKT = 1;
	public static final byte CARRIER_KT = 2;
	public static final byte CARRIER_LGU = 3;
	public static final byte CARRIER_IOS = 4;
	public static final byte CARRIER_ANDROID = 5;
	public static final byte SALE_CODE_ANDROID_FREE=14;
	public static final byte SALE_CODE_ANDROID_PLUS = 10;	
	
	/**
	 * Built only by makeProfileBundleData and handed out by getProfileBundle.
	 */
	private static Bundle profileBundle;
	
	/**
	 * With a null profile every field keeps its earlier value. Absent keys fall back as follows:
	 * gameID becomes 13464, carrierId becomes CARRIER_SKT, saleCode and isRooted become 0, strings
	 * become null and booleans become false.
	 */
	public static void setProfileWithBundle(Bundle profile){
		
		if(profile!=null){
			gid = profile.getInt("gameID",13464);
			company = profile.getByte("carrierId",CARRIER_SKT);
			sale_cd = profile.getByte("saleCode",(byte)0);
			app_ver = profile.getString("appVersion");
			is_rooting = profile.getByte("isRooted",(byte)0);
			flurryApiKey = profile.getString("flurryApiKey");
			
			sktAID=profile.getString("sktAID");
			ktCID=profile.getString("ktCID");
			ktAID=profile.getString("ktAID");
			
			lguARMID = profile.getString("lguARMID");
			lguAppID=profile.getString("lguAppID");
			isUsingBase64 = profile.getBoolean("isUsingBase64");
			isProfileSent = profile.getBoolean("isProfileSent");
		}
		
		// Printed whether or not a bundle was given, so the log shows what the class holds after
		// the call.
		System.out.println("+-------------------------------");
		System.out.println("|\tsetProfileWithBundle\t ");
		System.out.println("|\tgameID\t " + gid);
		System.out.println("|\tsaleCode\t " + sale_cd);
		System.out.println("|\tcompany\t " + company);
		System.out.println("|\tapp_ver\t " + app_ver);
		System.out.println("|\tis_rooting\t " + is_rooting);
		System.out.println("|\tflurryApiKey\t " + flurryApiKey);
		System.out.println("|\tsktAID\t " + sktAID);
		System.out.println("|\tktCID\t " + ktCID);
		System.out.println("|\tktAID\t " + ktAID);
		System.out.println("|\tlguARMID\t " + lguARMID);
		System.out.println("|\tlguAppID\t " + lguAppID);
		System.out.println("|\tisUsingBase64\t " + isUsingBase64);
		System.out.println("|\tisProfileSent\t " + isProfileSent);
		System.out.println("+-------------------------------");
		
	}
	
	public static Bundle getProfileBundle(){
		return profileBundle;
	}
	/**
	 * Uses the same keys that setProfileWithBundle reads, so passing the result back restores
	 * identical values.
	 */
	public static void makeProfileBundleData(){
		
		if(profileBundle!=null){
			// Clearing empties the old instance, so a reference obtained earlier from
			// getProfileBundle ends up empty rather than keeping the previous values.
			profileBundle.clear();
			profileBundle = null;
		}
		profileBundle = new Bundle();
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
		
	}
	
	/**
	 * commit writes synchronously; its boolean result is not checked.
	 */
	public static void setAcceptTerms(Context context,boolean isAccepted){
		SharedPreferences settings = context.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("accept_terms", isAccepted);
		editor.commit();
	}

	/**
	 * Returns true only when all four checks pass. Absent keys read as "0.0.0", 0, "0" and false,
	 * so a device with nothing stored always gets false. For example, saved "1.2.0" against
	 * app_ver "1.3.0" gives false even when the other values match.
	 */
	public static boolean isProfileSaved(Context context){
		SharedPreferences settings = context.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);

		String savedVersion = settings.getString(NexusUtilsV9.STR_VERSION, "0.0.0");
		int savedRooting = settings.getInt(NexusUtilsV9.STR_IS_ROOTING, 0);
		String savedCarrier = settings.getString(NexusUtilsV9.STR_CARRIER, "0");
		boolean isProfiled = settings.getBoolean(NexusUtilsV9.STR_PROFILED, false);
		boolean ret= ( 
						isProfiled &&
						app_ver.equals(savedVersion) && 
						getIs_rooting() == savedRooting &&
						NexusUtilsV9.getCarrierName(context).equals(savedCarrier) 
					);
		
		// getCarrierName is called again for the log line, separately from the comparison above.
		System.out.println("+-------------------------------");
		System.out.println("|\tisProfileSaved STR_PROFILED = " + settings.getBoolean(NexusUtilsV9.STR_PROFILED, false));
		System.out.println("|\tversion\t " + app_ver +" : " + savedVersion);
		System.out.println("|\trooing\t " + getIs_rooting() +" : " + savedRooting);
		System.out.println("|\tCarrier\t " + NexusUtilsV9.getCarrierName(context) +" : " + savedCarrier );
		System.out.println("+-------------------------------");
		
		return ret;
	}
	/**
	 * Gives the stored flag as 1 or 0 rather than a boolean; 0 when nothing has been stored yet.
	 */
	public static int isTermsAccepted(Context context){

		SharedPreferences settings = context.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
		boolean isAccept = settings.getBoolean("accept_terms", false);

		return isAccept ? 1 : 0;

	}
	
	//========================================================================
	//getter, setter for application data
	
	
	//========================================================================
	public static boolean isUsingNetworkEncryption() {
		return isUsingBase64;
	}
	public static void setUsingNetworkEncryption(boolean isUsingBase64) {
		ProfileDataV9.isUsingBase64 = isUsingBase64;
	}
	//========================================================================
	public static byte getIs_rooting() {
		return is_rooting;
	}
	public static void setIs_rooting(byte is_rooting) {
		ProfileDataV9.is_rooting = is_rooting;
	}
	//========================================================================
	public static byte getSale_cd() {
		return sale_cd;
	}
	public static void setSale_cd(byte sale_cd) {
		ProfileDataV9.sale_cd = sale_cd;
	}
	public static byte getCompany() {
		return company;
	}
	public static void setCompany(byte company) {
		ProfileDataV9.company = company;
	}
	public static String getApp_ver() {
		return app_ver;
	}
	public static void setApp_ver(String app_ver) {
		ProfileDataV9.app_ver = app_ver;
	}
	//========================================================================
	public static String getFlurryApiKey() {
		return flurryApiKey;
	}
	public static void setFlurryApiKey(String flurryApiKey) {
		ProfileDataV9.flurryApiKey = flurryApiKey;
	}
	//========================================================================
	public static String getSktAID() {
		return sktAID;
	}
	public static void setSktAID(String sktAID) {
		ProfileDataV9.sktAID = sktAID;
	}
	//========================================================================
	public static String getKtAID() {
		return ktAID;
	}
	public static void setKtAID(String ktAID) {
		ProfileDataV9.ktAID = ktAID;
	}
	//========================================================================
	public static String getKtCID() {
		return ktCID;
	}
	public static void setKtCID(String ktCID) {
		ProfileDataV9.ktCID = ktCID;
	}
	//========================================================================
	public static String getLguAppID() {
		return lguAppID;
	}
	public static void setLguAppID(String lguAppID) {
		ProfileDataV9.lguAppID = lguAppID;
	}
	//========================================================================
	public static String getLguARMID() {
		return lguARMID;
	}
	public static void setLguARMID(String lguARMID) {
		ProfileDataV9.lguARMID = lguARMID;
	}
	//========================================================================
	public static int getGid() {
		return gid;
	}
	public static void setGid(int gid) {
		ProfileDataV9.gid = gid;
	}
	//========================================================================

}
