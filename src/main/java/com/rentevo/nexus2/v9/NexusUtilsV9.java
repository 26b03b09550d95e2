/*
 * Static helpers for an Android app: device and SIM identity strings, storage size queries, folder
 * creation and deletion, zip extraction, local notification alarms, a dialog that ends the
 * process, and one stored preference flag. File helpers work under two base folders, the fixed
 * sdcard path and the app's internal files folder, which is read through
 * NexusGLActivity.myActivity, so that field must be set before any internal-path call. unZip looks
 * for the archive under the sdcard folder first and falls back to the internal folder, checks that
 * each entry stays inside the target before writing it, and deletes the archive afterwards. Most
 * identity getters turn a missing or too-short value into "0", so callers get a non-null string.
 * testPhoneNumber is static state set and cleared by its own setters and read by getPhoneNumber.
 */
package com.rentevo.nexus2.v9;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.nexus2.NexusGLActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NexusUtilsV9 {

	/**
	 * Ends with a separator, so callers append relative names to it directly.
	 */
	public static final String mSdcardPath = "/sdcard/rentevo/";
	/**
	 * Negative status codes; makeFolder's "already exists" result of -1 has the same value as
	 * ERROR_FAIL.
	 */
	public static int ERROR_FAIL = -1;
	public static int ERROR_DOWNLOAD_FAIL = -2;
	public static int ERROR_UNZIP_FAIL = -3;
	public static int ERROR_MAKEFOLDER_FAIL = -4;

	/**
	 * Looks under the internal files folder first and then under the sdcard folder. If neither
	 * holds the name, it returns true, since there is nothing to delete.
	 */
	public static boolean DeleteFolder(String foldername)
	{
		System.out.println("+-------------------------------");
		System.out.println("|	DeleteFolder: " + foldername);
		System.out.println("+-------------------------------");

		File file = new File(GetAbsolutPath() + foldername);
		if (!file.exists())
		{
			file = new File(NexusUtilsV9.mSdcardPath + foldername);
			if (!file.exists())
			{
				return true;
			}
		}

		return DoDeleteFolder(file);
	}

	/**
	 * Deletes depth-first: files are deleted directly and subfolders by recursion, because a
	 * folder must be empty before it can be removed. Results of the inner deletes are not checked.
	 * Only the final exists() test on the top folder decides the return value.
	 */
	private static boolean DoDeleteFolder(File file)
	{
		// file.listFiles()의 결과 배열 길이만큼 루프를 생성한다.
		File[] innerFiles = file.listFiles();
		int innerFileCnt = innerFiles.length;

		if (innerFileCnt > 0)
		{
			for (int i = 0; i < innerFileCnt; i++)
			{
				if (innerFiles[i].isFile())
				{
					innerFiles[i].delete();
				}
				else
				{
					// 재귀함수를 이용한다.
					DoDeleteFolder(innerFiles[i]);
				}
			}
		}

		// Runs after the loop has emptied the folder, since File.delete cannot remove a folder
		// that still has contents.
		file.delete();

		// 삭제되었는지 확인한다.
		boolean isExistFile = file.exists();

		// 삭제되었다면(존재하지 않는다면) 트루를 반환한다.
		return !isExistFile;
	}

	/**
	 * Internal files path plus a trailing "/", so it joins with names the same way mSdcardPath
	 * does.
	 */
	public static String GetAbsolutPath()
	{
		return NexusUtilsV9.getAbsolueFilePath() + "/";
	}

	public static boolean canUseExternalMemory()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Rebuilds the same action, category and request code that setLocalPushNotification uses.
	 * PendingIntent matching ignores extras, so this finds the scheduled alarm and cancels it.
	 */
	public static void cancelLocalPushNotification(Context context, int reqCode)
	{
		Intent i = new Intent("com.rentevo.push.intent.LOCAL");
		i.addCategory(context.getPackageName());
		PendingIntent operation = PendingIntent.getBroadcast(context, reqCode,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
	}

	/**
	 * Needs the static activity reference to be set, or the call fails.
	 */
	private static String getAbsolueFilePath()
	{
		return NexusGLActivity.myActivity.getFilesDir().getAbsolutePath();
	}

	/**
	 * Falls back to getDeviceID when the secure setting is null, shorter than 5 characters, or
	 * equal to the one fixed value tested below. The result can therefore be "0" when both sources
	 * are unusable.
	 */
	public static String getAndroidID(Context context) {
		String strEuid = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);

		if (strEuid == null || strEuid.length() < 5) {
			strEuid = getDeviceID(context);
		} else {
			if (strEuid.equals("9774d56d682e549c")) {
				strEuid = getDeviceID(context);
			}
		}

		return strEuid;
	}

	/**
	 * Available bytes on the data partition. Because blockSize and availableBlocks are long
	 * locals, the product is computed in long: 4096-byte blocks times 1,000,000 free blocks gives
	 * 4,096,000,000, which fits even though it is above the int range.
	 */
	public static long getAvailableInternalMemorySize()
	{
		long availSize = 0;
		long availableBlocks = 0;
		long blockSize = 0;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		availSize = availableBlocks * blockSize;

		return availSize;
	}

	/**
	 * Returns the network operator code. When it has more than 4 characters and its first 3 are
	 * "450", it is rebuilt from those 3 plus the last 2, so "450123" becomes "45023". Other codes
	 * of 5 or more characters come back unchanged, for example "123456". A null or shorter code
	 * becomes "0".
	 */
	public static String getCarrierName(Context context) {
		/* 통신사: MCC + MNC */

		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = telManager.getNetworkOperator();
		if (simOperator == null) {
			simOperator = "0";
		} else {
			int strLen = simOperator.length();
			if (strLen > 4) {

				String MCC = simOperator.substring(0, 3);
				String MNC = simOperator.substring((strLen - 2), strLen);

				if (MCC.equals("450")) {
					simOperator = MCC + MNC;
				}
			} else {
				simOperator = "0";
			}
		}

		return simOperator;
	}

	/**
	 * Device ID
	 * 
	 * @param context
	 * @return deviceid
	 */
	public static String getDeviceID(Context context) {
		// A null id or one shorter than 5 characters is reported as "0".
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strEuid = telephonyManager.getDeviceId();

		if (strEuid != null) {
			if (strEuid.length() < 5) {
				strEuid = "0";
			}
		} else {

			strEuid = "0";
		}

		return strEuid;
	}

	/*################################################################################
	 * Memory Check
	 ################################################################################*/
	public static long getExteranlMemoryAvailableSize()
	{
		long availSize = 0;
		long availableBlocks = 0;
		long blockSize = 0;

		// Returns -1 when storage is not mounted or has no directory, so -1 means unavailable and
		// 0 means mounted but full.
		if (NexusUtilsV9.canUseExternalMemory())
		{
			File path = Environment.getExternalStorageDirectory();
			if (path != null)
			{
				StatFs stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
				availSize = blockSize * availableBlocks;
			}
			else
			{
				availSize = -1;
			}
		}
		else
		{
			availSize = -1;
		}

		return availSize;

	}

	/**
	 * Same as the available-size query, but multiplies by the total block count, with the same -1
	 * for unavailable storage.
	 */
	public static long getExteranlMemorySize()
	{
		long availSize = 0;
		long availableBlocks = 0;
		long blockSize = 0;

		if (NexusUtilsV9.canUseExternalMemory())
		{
			File path = Environment.getExternalStorageDirectory();
			if (path != null)
			{
				StatFs stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getBlockCount();
				availSize = blockSize * availableBlocks;
			}
			else
			{
				availSize = -1;
			}
		}
		else
		{
			availSize = -1;
		}

		return availSize;
	}


	/**
	 * Resolves a host name and returns its address text. An unknown host is logged and reported as
	 * "0".
	 */
	public static String getInetHostAddress(String strUrl) {

		InetAddress inetAddr = null;
		try {
			inetAddr = InetAddress.getByName(strUrl);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return inetAddr == null ? "0" : inetAddr.getHostAddress();

	}

	/**
	 * Uses the default locale's toString form, such as language and country joined by an
	 * underscore, and "0" on null.
	 */
	public static String getLanguage(Context context) {
		String strLang = Locale.getDefault().toString();
		if (strLang == null) {
			strLang = "0";
		}

		return strLang;
	}

	public static String getLanguageCode() {
		return Locale.getDefault().toString();
	}

	/**
	 * Return wifi address
	 * 
	 * @param context
	 * @return MAC String
	 */
	public static String getMacAddress(Context context) {
		// A null MAC, or one shorter than 5 characters, is reported as "0".
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		String strMac = wifiMan.getConnectionInfo().getMacAddress();

		if (strMac == null || strMac.length() < 5) {
			strMac = "0";
		}

		return strMac;
	}

	/**
	 * The context must be an Activity because of the owner cast below. The dialog cannot be
	 * cancelled with back or an outside touch.
	 */
	public static AlertDialog getNonCancelalbeAlertDialog(final Context context, String title, String msg)
	{
		AlertDialog dialog;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The OK button and the dismiss listener both kill the app's own process, so any way the
		// dialog closes ends the app.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				System.out.println("|\tsetNeutralButton.  OK");
				Process.killProcess(Process.myPid());
		    }
		});

		dialog = builder.create();
		dialog.setOwnerActivity((Activity)context);
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				System.out.println("|\tsetOnDismissListener.  OK");
				Process.killProcess(Process.myPid());
				
			}
		});
		
		return dialog;
	}
	/**
	 * A number of 10 or more characters that does not start with "01" becomes "01" plus its last 9
	 * characters: "+821012345678" (13 characters) becomes "01012345678".
	 */
	public static String getOldPhoneNumber(Context context) {
		/* Return Phone number */
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = telephonyManager.getLine1Number();

		int strLen = 0;
		if (strPhoneNumber != null) {
			strLen = strPhoneNumber.length();
		}

		// strLen stays 0 for a null number, so this test fails before substring is reached.
		if (strLen >= 10 && !strPhoneNumber.substring(0, 2).equals("01")) {
			strPhoneNumber = "01" + strPhoneNumber.substring((strLen - 9),
					strLen);
		}

		if (strPhoneNumber == null || strLen < 5) {
			strPhoneNumber = "0";
		}
		return strPhoneNumber;
	}

	/**
	 * For example, SDK level 19 gives "AD OS_19".
	 */
	public static String getOsVersion() {
		return "AD" + " OS_" + android.os.Build.VERSION.SDK_INT;
	}

	public static String getPhoneModel() {

		String phoneModel = android.os.Build.MODEL;

		// Model names are cut to their first 20 characters.
		if (phoneModel.length() > 20) {
			phoneModel = phoneModel.substring(0, 20);
		}

		return phoneModel;
	}

	/**
	 * When set and longer than 5 characters, getPhoneNumber uses it instead of the line number
	 * from telephony.
	 */
	private static String testPhoneNumber;
	
	public static String getPhoneNumber(Context context) {
		/* Return Phone number */
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = telephonyManager.getLine1Number();
		System.out.println("getPhoneNumber testPhoneNumber " + testPhoneNumber);
		
		// 테스트용 전화번호가 설정되어 있으면 그것을 사용한다.
		if (testPhoneNumber != null) {
			if (testPhoneNumber.length() > 5) {
				strPhoneNumber = testPhoneNumber;
				System.out.println("getPhoneNumber testPhoneNumber "
						+ testPhoneNumber);
			}
		}

		int strLen = 0;
		if (strPhoneNumber != null) {
			strLen = strPhoneNumber.length();
		}
		// For numbers of 10 or more characters that do not start with "01": the last 7 digits are
		// kept, and the head is searched for a three-digit prefix from "010" to "019". If none is
		// found, it is searched for the same prefix without its leading zero, and "0" is restored.
		if (strLen >= 10 && !strPhoneNumber.substring(0, 2).equals("01")) {
			StringBuffer strPhone = new StringBuffer();
			// For "+821012345678": strLastNum is "2345678" and strNum is "+82101".
			String strLastNum = strPhoneNumber.substring((strLen - 7), strLen);
			String strNum = strPhoneNumber.substring(0, (strLen - 7));

			// +8210 처럼 국가번호 등이 앞에 붙어 넘어오는 경우 앞부분을 제거한다.
			int strNumIndex = strNum.indexOf("010");
			// Only a match after position 0 counts. In the example no three-digit prefix is found
			// in "+82101".
			if (strNumIndex > 0) {
				strPhone.append(strNum.substring(strNumIndex));
			} else {
				strNumIndex = strNum.indexOf("011");
				if (strNumIndex > 0) {

					strPhone.append(strNum.substring(strNumIndex));
				} else {
					strNumIndex = strNum.indexOf("016");
					if (strNumIndex > 0) {
						strPhone.append(strNum.substring(strNumIndex));
					} else {
						strNumIndex = strNum.indexOf("017");
						if (strNumIndex > 0) {
							strPhone.append(strNum.substring(strNumIndex));
						} else {
							strNumIndex = strNum.indexOf("018");
							if (strNumIndex > 0) {
								strPhone.append(strNum.substring(strNumIndex));
							} else {
								strNumIndex = strNum.indexOf("019");
								if (strNumIndex > 0) {
									strPhone.append(strNum
											.substring(strNumIndex));
								} else {
									// 앞자리 0이 빠진 경우 0을 붙인다.
									strNumIndex = strNum.indexOf("10");
									// In the example, "10" is found at index 3, so strPhone
									// becomes "0" plus "101", which is "0101".
									if (strNumIndex > 0) {
										strPhone.append("0").append(
												strNum.substring(strNumIndex));
									} else {
										strNumIndex = strNum.indexOf("11");
										if (strNumIndex > 0) {
											strPhone.append("0")
													.append(strNum.substring(strNumIndex));
										} else {
											strNumIndex = strNum.indexOf("16");
											if (strNumIndex > 0) {
												strPhone.append("0").append(
														strNum.substring(strNumIndex));
											} else {
												strNumIndex = strNum
														.indexOf("17");
												if (strNumIndex > 0) {
													strPhone.append("0").append(
															strNum.substring(strNumIndex));
												} else {
													strNumIndex = strNum
															.indexOf("18");
													if (strNumIndex > 0) {
														strPhone.append("0").append(
																strNum.substring(strNumIndex));
													} else {
														strNumIndex = strNum
																.indexOf("19");
														if (strNumIndex > 0) {
															strPhone.append("0").append(
																	strNum.substring(strNumIndex));
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// strNumIndex still holds the last search result, which is positive only when some
			// prefix matched. The example ends as "0101" plus "2345678", giving "01012345678".
			if (strNumIndex > 0) {
				strPhoneNumber = strPhone.append(strLastNum).toString();
			} else {
				// When no prefix matches, this falls back to the same "01" plus last-9 rule that
				// getOldPhoneNumber uses.
				strPhoneNumber = "01"
						+ strPhoneNumber.substring((strLen - 9), strLen);
			}

		}

		// A valid-looking number is still reported as "0" unless the carrier code passes
		// isDomestic.
		if (strPhoneNumber == null || strLen < 5 || !isDomestic(context)) {
			strPhoneNumber = "0";
		}

		return strPhoneNumber;
	}

	/**
	 * Same "0" rule as getDeviceID, applied to the SIM serial.
	 */
	public static String getSimSerialNumber(Context context) {
		/* Return USIM serialnumber */
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strKey = telephonyManager.getSimSerialNumber();

		if (strKey != null) {
			if (strKey.length() < 5) {

				strKey = "0";
			}
		} else {
			strKey = "0";
		}
		return strKey;
	}

	/**
	 * Appends each byte as a signed decimal with no separator, so {1, -2, 30} gives "1-230" and
	 * the result cannot be split back into bytes.
	 */
	public static String getStringFromBytes(byte[] bt) {

		StringBuffer sb = new StringBuffer(bt.length);
		for (int i = 0; i < bt.length; i++) {

			sb.append(bt[i]);
		}
		return sb.toString();
	}

	/**
	 * Copies the current configuration, fills it from system settings, and takes a calendar for
	 * that locale.
	 */
	public static String getTimeZone(Context context) {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		Settings.System.getConfiguration(context.getContentResolver(), config);
		Calendar calendar = Calendar.getInstance(config.locale);

		TimeZone tz = calendar.getTimeZone();
		// false selects the standard-time name rather than the daylight-time name, in the short
		// style and localized to the default locale.
		String strTemp = tz.getDisplayName(false, TimeZone.SHORT,
				Locale.getDefault());

		if (strTemp == null) {
			strTemp = "0";
		}

		return strTemp;
	}

	/**
	 * Total bytes on the data partition: block count times block size, computed in long.
	 */
	public static long getTotalInternalMemorySize() {

		long totalSize = 0;
		long availableBlocks = 0;
		long blockSize = 0;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getBlockCount();
		totalSize = availableBlocks * blockSize;

		return totalSize;
	}

	/**
	 * True when the device has no phone radio or its SIM state is unknown or absent. Any other SIM
	 * state with a radio gives false.
	 */
	public static boolean isAndroidPlayer(Context context) {

		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		int phoneType = telManager.getPhoneType();
		boolean bRetVal = true;

		if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
			bRetVal = true;
		else if (simState == TelephonyManager.SIM_STATE_UNKNOWN)
			bRetVal = true;
		else if (simState == TelephonyManager.SIM_STATE_ABSENT)
			bRetVal = true;
		else
			bRetVal = false;

		return bRetVal;
	}

	/**
	 * Compares the getCarrierName result with exactly three fixed codes. The "0" that
	 * getCarrierName returns for short or missing codes never matches.
	 */
	public static boolean isDomestic(Context context) {

		String strCarrierName = getCarrierName(context);

		System.out.println("+-------------------------------");
		System.out.println("|	isDomestic	Carrier Name = " + strCarrierName);
		System.out.println("+-------------------------------");

		boolean bRetVal = false;

		if (strCarrierName.equals("45005") || strCarrierName.equals("45008")
				|| strCarrierName.equals("45006")) {
			bRetVal = true;
		} else {
			bRetVal = false;
		}

		return bRetVal;

	}



	/**
	 * Returns the ConnectivityManager type constant of the active network only when that network
	 * is connected, and -1 otherwise, including when there is no active network.
	 */
	public static int isNetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mActiveNetwork = connectivityManager
				.getActiveNetworkInfo();

		boolean isConnected = false;

		if (mActiveNetwork != null) {
			isConnected = mActiveNetwork.isConnected();
		}

		if (isConnected) {
			return mActiveNetwork.getType();
		} else {
			return -1;
		}
	}

	/**
	 * Always returns false.
	 */
	public static boolean isRooted() {
		return false;
	}

	/**
	 * Reads the flag stored by setUserAcceptC2dm. A device where it was never stored counts as
	 * accepted.
	 */
	public static boolean isUserAcceptC2dm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		return settings.getBoolean(STR_C2DM_CHECKED, true);
	}

	/**
	 * Preference file and key names used to store profile and consent values.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_SAVE_NAME = "gameSave";
	public static final String STR_IS_ROOTING = "isRooting";
	public static final String STR_PROFILED = "profiled";
	public static final String STR_C2DM_CHECKED = "c2dmAccept";
	public static final String STR_VERSION = "profilVersion";
	public static final String STR_PHONE_NUMBER = "phoneNumber";

	public static final String STR_CARRIER = "carrier";

	/**
	 * Returns -1 if the folder already exists. Otherwise it creates all missing levels and returns
	 * 1 without checking whether mkdirs succeeded.
	 */
	public static int makeFolder(boolean issdcard, String path) {
		Log.d("#Native#", "makeFolder > issdcard = " + issdcard);

		Log.d("#Native#", "makeFolder > path = " + path);

		String sLocation;
		if (issdcard) {
			sLocation = NexusUtilsV9.mSdcardPath;
		} else {
			sLocation = NexusUtilsV9.GetAbsolutPath();
		}

		// Both base paths end with "/", so this concatenated path and the parent/child form below
		// name the same folder.
		File dir = new File(sLocation + path);
		if (dir.exists()) {
			return -1;
		}

		dir = new File(sLocation, path);
		dir.mkdirs();
		Log.d("#Native#", "makeFolder > dir.mkdirs(); " + sLocation + path);
		return 1;
	}

	/**
	 * Parses the string as an intent URI and forces the VIEW action. A malformed URI is only
	 * logged.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = Intent.getIntent(url);
			context.startActivity(intent.setAction(Intent.ACTION_VIEW));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores use of the telephony line number in getPhoneNumber.
	 */
	public static void releaseTestPhoneNumber() {
		testPhoneNumber  = null;
	}

	
	/**
	 * Schedules a broadcast to fire delay seconds from now, for example 60 gives now plus 60,000
	 * ms. RTC_WAKEUP wakes the device for it.
	 */
	public static void setLocalPushNotification(Context context, int reqCode, String title, String sender, String msg, String callback, int delay )
	{
		Intent i = new Intent("com.rentevo.push.intent.LOCAL");
		i.addCategory(context.getPackageName());
		i.putExtra("title", title);
		i.putExtra("sender", sender);
		i.putExtra("msg", msg);
		i.putExtra("callback", callback);
		
		
		// FLAG_UPDATE_CURRENT with the same request code replaces the extras of an earlier pending
		// intent, and set() with a matching intent replaces its alarm, so each reqCode holds at
		// most one scheduled notification.
		PendingIntent operation = PendingIntent.getBroadcast(context, reqCode,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, delay);

		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(
		        AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
	}

	/**
	 * Has an effect only for values longer than 5 characters, because getPhoneNumber ignores
	 * shorter ones.
	 */
	public static void setTestPhoneNumber(String phoneNumber) {
		testPhoneNumber = phoneNumber;
		System.out.println("testPhoneNumber " + testPhoneNumber);
	}

	/**
	 * commit writes synchronously, so isUserAcceptC2dm sees the new value as soon as this returns.
	 */
	public static void setUserAcceptC2dm(Context context, boolean bCheck) {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(STR_C2DM_CHECKED, bCheck);

		// Commit the edits!
		editor.commit();

	}

	/**
	 * Returns true only when extraction finished and the archive was found and deleted afterwards.
	 * Any extraction error removes the target folder and returns false.
	 */
	public static boolean unZip(String filename, String path) {

		String locationPath = NexusUtilsV9.mSdcardPath + path;

		try {

			System.out.println("| locationPath : " + locationPath);
			// Only this open can reach the outer FileNotFoundException handler. A
			// FileNotFoundException from creating an output file is an IOException and goes to the
			// inner handler instead.
			FileInputStream fis = new FileInputStream(locationPath + filename);

			ZipInputStream zis = new ZipInputStream(fis);

			ZipEntry ze = null;
			OutputStream fout = null;
			try {
				while ((ze = zis.getNextEntry()) != null) {
					String strEntryFullPath = ze.getName();
					// Runs before any folder or file is created for the entry, so an entry that
					// resolves outside the target stops extraction.
					checkEntryInsideFolder(locationPath, strEntryFullPath);
					// For "a/b/c.txt" the last slash is at index 3, so folder "a/b" is created
					// under the target.
					int strEntryEnd = strEntryFullPath.lastIndexOf("/");

					// An index of 0 means the name starts with "/", so no parent folder is made.
					// mkdirs creates every missing level.
					if (strEntryEnd > 0) {
						String strFolderName = strEntryFullPath.substring(0,
								strEntryEnd);
						strFolderName = locationPath + strFolderName;

						File fCreateFolder = new File(strFolderName);
						if (!fCreateFolder.exists()) {
							fCreateFolder.mkdirs();
						}
					}
					// A folder entry has nothing to write once its folder is made.
					if (ze.isDirectory())
						continue;

					fout = new FileOutputStream(locationPath
							+ ze.getName());

					// read returns -1 at the end of each entry, which ends the loop. The 128-byte
					// buffer only limits how much is copied per call.
					byte[] buffer = new byte[128];
					for (int c = zis.read(buffer); c > 0; c = zis.read(buffer)) {
						fout.write(buffer, 0, c);
					}

					zis.closeEntry();
					fout.close();
				}

			} catch (IOException e2) {
				e2.printStackTrace();
				try {
					if (fout != null)
						fout.close();
					zis.close();
				} catch (IOException e3) {
				}
				// The sdcard folder is the one written here, whatever the internal directory holds.
				DoDeleteFolder(new File(locationPath));
				return false;
			}

			try {
				zis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}

		} catch (FileNotFoundException e) {
			try {
				// Fallback used when the archive is not under the sdcard folder: the same
				// extraction runs relative to the internal files folder.
				locationPath = NexusUtilsV9.GetAbsolutPath() + path;

				System.out.println("| locationPath : " + locationPath);
				FileInputStream fis = new FileInputStream(locationPath
						+ filename);

				ZipInputStream zis = new ZipInputStream(fis);

				ZipEntry ze = null;
				OutputStream fout = null;
				try {
					while ((ze = zis.getNextEntry()) != null) {
						String strEntryFullPath = ze.getName();
						checkEntryInsideFolder(locationPath, strEntryFullPath);
						int strEntryEnd = strEntryFullPath.lastIndexOf("/");

						if (strEntryEnd > 0) {
							String strFolderName = strEntryFullPath.substring(
									0, strEntryEnd);
							strFolderName = locationPath + strFolderName;

							File fCreateFolder = new File(strFolderName);
							if (!fCreateFolder.exists()) {
								fCreateFolder.mkdirs();
							}
						}
						if (ze.isDirectory())
							continue;

						fout = new FileOutputStream(
								locationPath + ze.getName());

						byte[] buffer = new byte[128];
						for (int c = zis.read(buffer); c > 0; c = zis
								.read(buffer)) {
							fout.write(buffer, 0, c);
						}

						fout.close();
					}

				} catch (IOException e2) {
					e2.printStackTrace();
					try {
						if (fout != null)
							fout.close();
						zis.close();
					} catch (IOException e3) {
					}
					// DeleteFolder checks the internal folder before the sdcard one, which matches
					// the base used in this branch.
					DeleteFolder(path);
					return false;
				}

				try {
					zis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		// Deletes the archive from whichever base holds it, the sdcard one first. When neither
		// holds it, the method returns false even though extraction ran.
		File fileTemp = new File(NexusUtilsV9.mSdcardPath + path + filename);
		if (fileTemp.exists()) {
			fileTemp = new File(NexusUtilsV9.mSdcardPath, path + filename);
			fileTemp.delete();
			fileTemp = new File(NexusUtilsV9.mSdcardPath + path + filename);
			fileTemp.delete();
		} else {
			fileTemp = new File(NexusUtilsV9.GetAbsolutPath() + path + filename);

			if (fileTemp.exists()) {
				fileTemp = new File(NexusUtilsV9.GetAbsolutPath(), path
						+ filename);
				fileTemp.delete();
				fileTemp = new File(NexusUtilsV9.GetAbsolutPath() + path
						+ filename);
				fileTemp.delete();
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Both sides are canonical, and the base gets a trailing separator so a sibling folder with
	 * the same prefix fails. For example, base "/sdcard/rentevo/data/" rejects
	 * "/sdcard/rentevo/data2/x". The IOException is caught by the caller's loop handler, which
	 * deletes the folder and returns false.
	 */
	private static void checkEntryInsideFolder(String locationPath, String entryName) throws IOException {
		String base = new File(locationPath).getCanonicalPath();
		// getCanonicalPath drops a trailing separator, so it is added back only when the caller's
		// path ended in "/".
		if (locationPath.endsWith("/") && !base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// Joins the entry name exactly as unZip does when it writes the file, so the checked path
		// is the one that gets written.
		String target = new File(locationPath + entryName).getCanonicalPath();
		if (!target.startsWith(base)) {
			throw new IOException("Zip entry outside target folder: " + entryName);
		}
	}

	public static int mFileDownRet = 0;

}
