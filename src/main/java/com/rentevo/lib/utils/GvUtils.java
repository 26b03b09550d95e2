/*
 * Static helpers that read device, SIM and network identifiers from Android system services and
 * turn them into strings, putting "0" in place of a null or too-short value for most getters.
 * getAndroidID falls back to getDeviceID, and both getPhoneNumber and isDomestic rely on the code
 * that getCarrierName builds, so changing that format changes both. The class also builds a dialog
 * that ends the process when it closes, and it schedules and cancels local notification broadcasts
 * through AlarmManager. Those two methods must build matching intents. Logging is controlled by
 * one static flag that setDebugLogEnagle sets.
 */
package com.rentevo.lib.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GvUtils {
	
	// Release Code 
	public static final String LIB_VERSION 		= "v1.0.3";
	/**
	 * Shared by every log call; it starts false, so nothing is logged until
	 * setDebugLogEnagle(true) is called.
	 */
	private static boolean isLogOn				= false;
	
	// Get Android ID
	public static String getAndroidID(Context context) {	
		String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
					
		// A null ID or one under five characters is treated as unusable and the device ID is
		// returned instead, which may itself be "0".
		if (androidId == null || androidId.length() < 5)
			return getDeviceID(context);
		
		if (androidId.equals("9774d56d682e549c")) // Known shared ID, fall back to the device ID
			return getDeviceID(context);
		
		return androidId;
	}

	// Get Carrier Network Code, OPERATOR_MNCs
	public static String getCarrierName(Context context) { 
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator gives the operator code as digits (MCC then MNC), so for example
		// "45005" has five characters and "310260" has six.
		String carrierName = manager.getNetworkOperator();

		if (carrierName == null) {
			carrierName = "0";

		} else {
			int nameSize = carrierName.length();
			
			// Four or fewer characters, including an empty string, become "0".
			if (nameSize > 4) { // MCC + MNC >= 5

				String mcc = carrierName.substring(0, 3);
				String mnc = carrierName.substring(nameSize-2 ,nameSize); // MCC + MNC >= 5
				
				// Only this MCC is rebuilt, from the first three and the last two characters:
				// "450123" becomes "45023" and "45005" stays "45005". Any other MCC, such as
				// "310260", is returned whole.
				if (mcc.equals("450")) carrierName = mcc + mnc;
				
			} else
				carrierName = "0";
			
		}
		
		return carrierName;
	}
	
	// Get IMEI 
	public static String getDeviceID(Context context) { 
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = manager.getDeviceId();
		
		// Null and values under five characters both become "0", so callers get a non-null string.
		if (deviceID == null) {
			deviceID = "0";
		}
		
		if (deviceID != null) {
			if (deviceID.length() < 5) {
				deviceID = "0";
			}
		}
		
		return deviceID;
	}

	// Get the InetHostAddress
	public static String getInetHostAddress(String hostName) {  
		InetAddress host = null;
		
		try {
			// If the lookup fails, host stays null and "0" is returned instead of an address.
			host = InetAddress.getByName(hostName);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return host == null ? "0" : host.getHostAddress();
	}
	
	// Get Locale.getDefault().toString()
	public static String getLanguage(Context context) { 
		// Context is not used. The result is the default locale in its toString form, with the
		// same "0" fallback as the other getters.
		String locale = java.util.Locale.getDefault().toString();
		
		if (locale == null) {
			locale = "0";
		}
		
		return locale;
	}
	
	// Get Locale.getDefault().toString()
	public static String getLanguageCode() {
		// Same value as getLanguage, but without the "0" substitution.
		return java.util.Locale.getDefault().toString();
	}
	
	// Get MacAddress
	public static String getMacAddress(Context context) { 
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC string gets the same null and short-length normalization to "0" as the device
		// ID.
		String macAddress = manager.getConnectionInfo().getMacAddress();

		if (macAddress == null) {
			macAddress = "0";
		}
		
		if (macAddress != null) {
			if (macAddress.length() < 5) {
				macAddress = "0";
			}
		}
		
		return macAddress;
	}
	
	// Get The NonCancelalbeAlertDialog
	public static AlertDialog getNonCancelalbeAlertDialog(final Context context, String title, String message) {
		// Showing this dialog ends the app: both the OK button and any dismissal kill the app's
		// own process. setCancelable(false) stops back presses and outside touches from closing
		// it.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GvUtils.log("|\tsetNeutralButton.  OK");
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		});

		AlertDialog alertD = alert.create();
		// The cast requires context to be an Activity, otherwise it throws ClassCastException.
		alertD.setOwnerActivity((Activity)context);
		// Because this listener also kills the process, even a dismiss() from code ends the app.
		alertD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GvUtils.log("|\tsetOnDismissListener.  OK");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		return alertD;
	}

	// Get the PhoneNumber
	public static String getOldPhoneNumber(Context context) { 
		String phoneNumber = null;
		int nameSize = 0;
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		phoneNumber = tMgr.getLine1Number();
				
		// A null number leaves nameSize at 0, so the check below short-circuits before substring
		// can be called on null.
		if (phoneNumber != null)
			nameSize = phoneNumber.length();

		// Numbers under 10 characters, or ones already starting with "01", are kept. Otherwise the
		// result is "01" plus the last nine characters, e.g. "+821012345678" (13 chars) gives "01"
		// + "012345678" = "01012345678".
		if (nameSize < 10 || phoneNumber.substring(0, 2).equals("01")) {

		} else {
			StringBuffer thePhoneNumber = new StringBuffer();
			thePhoneNumber.append("01");
			String netPhoneNumber = phoneNumber.substring(nameSize - 9, nameSize);
			thePhoneNumber.append(netPhoneNumber);

			phoneNumber = thePhoneNumber.toString();
		}

		// nameSize is still the original length, so a null number or one under five characters
		// becomes "0".
		if (phoneNumber == null || nameSize < 5) {
			phoneNumber = "0";
		}

		return phoneNumber;
	}
	
	// Get the Android API Level
	public static String getOsVersion() {
		int apiLevel = android.os.Build.VERSION.SDK_INT;
		return "AD OS_" + apiLevel;
	}
	
	// Get the Android Model ( Device Model )
	public static String getPhoneModel() {
		String phoneModel = android.os.Build.MODEL;
		if (phoneModel.length() > 20) {
			phoneModel = phoneModel.substring(0, 20);
		}
		
		return phoneModel;
	}
	
	// Get the PhoneNumber
	public static String getPhoneNumber(Context context) { 
		String phoneNumber = null;
		int nameSize = 0;
		TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneNumber = tMgr.getLine1Number();
		
		if (phoneNumber != null)
			nameSize = phoneNumber.length();
		
		// Same keep rule as getOldPhoneNumber: numbers under 10 characters, or ones starting with
		// "01", are not reformatted.
		if (nameSize < 10 || phoneNumber.substring(0, 2).equals("01")) {

		} else {
			StringBuffer thePhoneNumber = new StringBuffer();
			// The last seven characters are kept as the tail. Everything before them is the prefix
			// searched below.
			String netPhoneNumber = phoneNumber.substring(nameSize - 7,nameSize);
			int prefixIndex = 0;
			String prefix = phoneNumber.substring(0, nameSize - 7);
			// Prefixes are tried in order: first the three-digit "010".."019", then the two-digit
			// "10".."19" with a "0" prepended. The first hit wins. A hit counts only at an index
			// greater than 0. Example: "+821012345678" gives prefix "+82101"; no three-digit
			// match; "10" is at 3, so "0"+"101"+"2345678" = "01012345678".
			prefixIndex = prefix.indexOf("010");
			
			if (prefixIndex > 0) {
				thePhoneNumber.append(prefix.substring(prefixIndex));
			} else {
				prefixIndex = prefix.indexOf("011");
				
				if (prefixIndex > 0) {
					thePhoneNumber.append(prefix.substring(prefixIndex));
				} else {
					prefixIndex = prefix.indexOf("016");
					
					if (prefixIndex > 0) {
						thePhoneNumber.append(prefix.substring(prefixIndex));
					} else {
						prefixIndex = prefix.indexOf("017");
						
						if (prefixIndex > 0) {
							thePhoneNumber.append(prefix.substring(prefixIndex));
						} else {
							prefixIndex = prefix.indexOf("018");
							
							if (prefixIndex > 0) {
								thePhoneNumber.append(prefix.substring(prefixIndex));
							} else {
								prefixIndex = prefix.indexOf("019");
								
								if (prefixIndex > 0) {
									thePhoneNumber.append(prefix.substring(prefixIndex));
								} else {
									prefixIndex = prefix.indexOf("10");
									
									if (prefixIndex > 0) {
										thePhoneNumber.append("0").append(prefix.substring(prefixIndex));
									} else {
										prefixIndex = prefix.indexOf("11");
										
										if (prefixIndex > 0) {
											thePhoneNumber.append("0").append(prefix.substring(prefixIndex));
										} else {
											prefixIndex = prefix.indexOf("16");
											
											if (prefixIndex > 0) {
												thePhoneNumber.append("0").append(prefix.substring(prefixIndex));
											} else {
												prefixIndex = prefix.indexOf("17");
												
												if (prefixIndex > 0) {
													thePhoneNumber.append("0").append(prefix.substring(prefixIndex));
												} else {
													prefixIndex = prefix.indexOf("18");
													
													if (prefixIndex > 0) {
														thePhoneNumber.append("0").append(prefix.substring(prefixIndex));
													} else {
														prefixIndex = prefix.indexOf("19");
														
														if (prefixIndex > 0) {
															thePhoneNumber.append("0").append(prefix.substring(prefixIndex));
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
			
			// prefixIndex holds the result of the last search tried. If nothing matched, fall back to
			// "01" plus the last 9 digits.
			if (prefixIndex > 0) {
				thePhoneNumber.append(netPhoneNumber);
				phoneNumber = thePhoneNumber.toString();
			} else {
				StringBuffer thePhoneNumber2 = new StringBuffer();
				thePhoneNumber2.append("01");
				String netPhoneNumber2 = phoneNumber.substring(nameSize - 9, nameSize);
				thePhoneNumber2.append(netPhoneNumber2);
				phoneNumber = thePhoneNumber2.toString();
			}
		}
		
		// Even a formatted number is replaced by "0" when isDomestic is false; that call reads the
		// carrier code again and writes to the log.
		if (phoneNumber == null || nameSize < 5 || !isDomestic(context)) {
			phoneNumber = "0";
		}

		return phoneNumber;
	}
	
	// Get the Sim Serial Number
	public static String getSimSerialNumber(Context context) { 
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Same normalization as the other identifiers: null or under five characters becomes "0".
		String simSerial = tMgr.getSimSerialNumber();

		if (simSerial == null) {
			simSerial = "0";
		}
		if (simSerial != null) {
			if (simSerial.length() < 5) {
				simSerial = "0";
			}
		}

		return simSerial;
	}
	
	/**
	 * StringBuffer.append(byte) writes each byte as a signed decimal number with no separators, so
	 * {1, -2, 30} gives "1-230". This is not a charset decode, and a null array throws.
	 */
	public static String getStringFromBytes(byte[] strs) {
		int size = strs.length;
		StringBuffer strsData = new StringBuffer(size);
		
		for (int i = 0; i < size; i++) {
			strsData.append(strs[i]);
		}
		
		return strsData.toString();
	}

	// Get the TimeZone
	public static String getTimeZone(Context context) { 
		String timezone = null;
		// A copy of the current configuration is overlaid with the stored system settings.
		// Calendar.getInstance still uses the default time zone; the locale only picks the
		// calendar type.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		Settings.System.getConfiguration(context.getContentResolver(), config);
		TimeZone temp = Calendar.getInstance(config.locale).getTimeZone();
		// Returns the short, non-daylight name of that zone, shown in the default locale.
		timezone = temp.getDisplayName(false, TimeZone.SHORT,
				Locale.getDefault());

		if (timezone == null) {
			timezone = "0";
		}

		return timezone;
	}
	
	// True when the device has no phone radio or no usable SIM
	public static boolean isAndroidPlayer(Context context) {
		boolean androidPlayer 	= false;
		TelephonyManager manager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		int simState 		= -1;
		int phoneType 	= -1;

		phoneType = manager.getPhoneType();
		simState = manager.getSimState();
		
		// Any one of these is enough: no phone radio, unknown SIM state, or absent SIM. Other SIM
		// states, such as a locked SIM, give false.
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			androidPlayer = true;
		} else if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {
			androidPlayer = true;
		} else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
			androidPlayer = true;
		} 
			return androidPlayer;
	}
	
	public static boolean isRooted() {
		 
		return false;
	}

	// Is it domestic ?
	public static boolean isDomestic(Context context) { 
		String carrierName = GvUtils.getCarrierName(context);
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tisDomestic\tCarrier Name = " + carrierName);
		GvUtils.log("+-------------------------------");
		
		// Only these three exact five-character codes count, so a six-digit operator code is
		// matched only after getCarrierName has shortened it.
		if (carrierName.equals("45005") || carrierName.equals("45008") || carrierName.equals("45006")) {
			return true; 
		} else {
			return false;
		}
	}

	// Check Is current network status.
	public static int isNetAvailable(Context context) { 
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the ConnectivityManager type constant of the active, connected network (for
		// example TYPE_MOBILE or TYPE_WIFI), or -1 when there is none.
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isAvailable = false;
		
		if (info != null && info.isConnected())
			isAvailable = true;
		
		if (isAvailable) {
			return info.getType();
		} else {
			return -1;
		}
	}

	/**
	 * Writes at info level under a fixed tag, prefixed with LIB_VERSION, and only while isLogOn is
	 * true.
	 */
	public static void log(String message) { 
		if (isLogOn) {
			Log.i("#GvLib#", LIB_VERSION +">> "+message);
		}
	}
	
	public static void openUrl(Context context, String url) {
		Intent intent = null;
		try {
			// Intent.getIntent parses the string as an intent URI. On a URISyntaxException nothing
			// is started and only a stack trace is printed.
			intent = Intent.getIntent(url);
			intent.setAction(Intent.ACTION_VIEW);

			context.startActivity(intent);
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	public static void cancelLocalPushNotification (Context context, int requestCode) {
		// Action, package category and requestCode must match the intent in
		// setLocalPushNotification, because PendingIntent matching ignores extras; otherwise
		// cancel would not find the scheduled alarm.
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(context.getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.cancel(sender);
	}
	
	public static void setLocalPushNotification (Context context, int requestCode, 
			String title, String sender, String msg, String callback, int delay) {
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(context.getPackageName());
		
		intent.putExtra("title", title); 
		intent.putExtra("sender", sender); 
		intent.putExtra("msg", msg);
		intent.putExtra("callback", callback);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// requestCode, so scheduling again with that code replaces the earlier alarm.
		PendingIntent sender2 = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// delay is in seconds from now; for example 60 sets the trigger one minute ahead.
		c.add(Calendar.SECOND, delay); 
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender2);
	}
	
	public static void setDebugLogEnagle(boolean logEnable) {
		isLogOn = logEnable;
	}
	
}
