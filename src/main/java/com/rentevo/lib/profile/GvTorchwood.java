/*
 * Runs a background check that compares the packages of running processes and tasks against a
 * downloaded package list, then blocks the calling Activity with a dialog for certain results.
 * doInBackground first checks the SIM and network, then refetches the list only when a remote
 * timestamp has changed, storing it Base64-encoded with its hash in the "checkerData" preferences.
 * loadSavedData and checkTasks read that stored list back and set the shared state field.
 * onPostExecute reads state on the UI thread to choose which dialog to show, or none when it is
 * still NONE.
 */
package com.rentevo.lib.profile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.nexus2.xml.Base64Nexus2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GvTorchwood extends AsyncTask<Object, Void, Object> {
	private static final String URL_XML = "http://checker.example/?key=";
	private static final String URL_TIME = "http://checker.example/getTime.php";

	private static final String ITEM = "item";
	private static final String TORCH = "jhs";

	/**
	 * Set when the user presses Retry, so the dismiss listener of the not-found dialog does not
	 * finish the Activity.
	 */
	private boolean isRetried;
	private Context mContext;
	/**
	 * Package names split from the stored list, or null when nothing valid has been loaded.
	 */
	private String[] dataList;
	/**
	 * Result code written by the background steps and read by onPostExecute; it holds one of the
	 * constants below.
	 */
	private int state;

	/**
	 * Result codes for state; only NONE leads to no dialog.
	 */
	private static final int NONE = 0;
	private static final int NO_SIM = 1;
	private static final int NET_UNAVAILABE = 2;
	private static final int NOT_FOUND_FILE = 3;
	private static final int CHECKED = 4;

	/**
	 * Indices into kt_message and en_message, so both arrays must keep the same order and length.
	 */
	private static final byte txt_label_net = 0;
	private static final byte txt_info_net = 1;
	private static final byte txt_label_error = 2;
	private static final byte txt_info_error = 3;
	private static final byte txt_label = 4;
	private static final byte txt_info = 5;
	private static final byte txt_confirm = 6;
	private static final byte txt_retry = 7;
	private static final byte txt_sim_error_label = 8;
	private static final byte txt_sim_error = 9;

	private static final String[] kt_message = {
			"Network Not Available",
			"네트워크 접속이 원활하지 못하여 실행 정보를 찾지 못하였습니다.\n네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.",
			"Network Error",
			"실행 정보를 찾지 못하였습니다.\n네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.",
			"경고 : 법적 책임 안내",
			"데이터변경 프로그램 실행은 민형사상 책임이 부과될 수 있으니 삭제 후 게임을 이용하세요.",
			"종료", "재시도", "안내",
			"게임정보를 정상적으로 호출하지 못하였습니다.\n"
					+ "종료 후 다시 실행 하세요.\n"
					+ "*정상적인 게임실행을 위한 확인사항\n"
					+ "  1.USIM 카드가 정상적으로 끼워져 있는지 확인\n"
					+ "  2.[비행모드]설정이 되어 있는 경우는 해당 모드를 해제\n"
					+ "  3.[해외로밍]상태에서는 게임을 구동할 수 없습니다."
					+ "\n 어플 재실행 후에도 현재 페이지의 오류가 해결되지 않을 경우 플레이코 홈페이지 고객센터 문의하기를 이용해 주시기 바랍니다." };

	private static final String[] en_message = {
			"Network Not Available",
			"Cannot run the program due to bad network connection.\nPlease try again after checking your network settings.",
			"Network Error",
			"Cannot run the program.\nPlease try again after checking your network settings.",
			"Warning: Unlawful activity",
			"Modifying program information will result in legal prosecution. Please delete the program and try again.",
			"End", "Retry", "Notice",
			"Game did not load properly.\n"
					+ "Please terminate the application and load again.\n"
					+ "*Please check the following:\n"
					+ "  1. Properly inserted USIM card\n"
					+ "  2. Turned OFF [Airplane Mode]\n"
					+ "  3. The game will not load in [Roaming] status.\n"
					+ " Please contact PLAYCO customer contact center if none of the above resolves the problem." };

	/**
	 * Picks the Korean table only when the language code equals Locale.KOREA.toString(), which is
	 * "ko_KR". Any other code, including "ko" alone, gets English.
	 */
	private String getString(byte type) {
		if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString()))
			return kt_message[type];
		else
			return en_message[type];
	}
	
	public GvTorchwood(Context context) {
		mContext = context;
		state = NONE;
	}

	/**
	 * Sets no context and leaves state at its default 0 (NONE); every method that reads mContext
	 * relies on the other constructor.
	 */
	public GvTorchwood() {
		
	}
	
	private void releaseDataList(){
		if(dataList != null){
			int length = dataList.length;
			for (int i = 0; i < length; i++) {
				dataList[i] = null;
			}
			
		}
		
		dataList = null;
	}
	
	/**
	 * Clearing the stored timestamp makes the next isXmlModified call see null and return true,
	 * forcing a fresh download of the list on the next run.
	 */
	private void resetSaveTime(){
		SharedPreferences.Editor sharedPref = GvDataManager.shared()
				.getSharedPreferenceEditor(mContext, "checkerData");
		sharedPref.putString("xmlDataModifed", null);
		sharedPref.commit();
	}
	
	/**
	 * Loads the stored list, then looks for any entry among the package names of all running
	 * processes. If none match, it checks the top activity package of up to 20 running tasks. The
	 * first match sets CHECKED and returns at once. When loadSavedData leaves dataList null, state
	 * becomes NOT_FOUND_FILE, and this overrides a CHECKED set there for a hash mismatch on a
	 * fresh instance.
	 */
	public void checkTasks() {
		loadSavedData();

		if (dataList != null) {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);						
			List<ActivityManager.RunningAppProcessInfo> allProcesses = am.getRunningAppProcesses();
						
			for (ActivityManager.RunningAppProcessInfo appProcess : allProcesses) {
				int length = appProcess.pkgList.length;
				for (int i = 0; i < length; i++) {
					// Entries of pkgList can be null, so they are skipped before calling equals.
					if(appProcess.pkgList[i] != null){
						int kl = dataList.length;
						for (int j = 0; j < kl; j++) {
							if (appProcess.pkgList[i].equals(dataList[j])) {
								state = CHECKED;
								return;
							}
						}
					}
				}
			}
			
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(20);
			for (ActivityManager.RunningTaskInfo task : taskList) {
				String pktask = task.topActivity.getPackageName();
				if(dataList != null){
					int kl = dataList.length;
					for (int j = 0; j < kl; j++) {
						if (pktask.equals(dataList[j])) {
							state = CHECKED;
							return;
						}
					}
				}
			}
		} else {
			state = NOT_FOUND_FILE;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		// The order of steps matters: a missing SIM or network ends the task before any download,
		// and state alone carries the outcome to onPostExecute. The returned "Data" is not read
		// there.
		if(GvProfileData.isNeedToCheckSIM()){
			String have_sim = GvUtils.getSimSerialNumber(mContext);
			if(have_sim.equals("0")){
				state = NO_SIM;
				return "Data";
			}
		}
			
		int netCheck = GvUtils.isNetAvailable(mContext);
		if (netCheck < 0) {
			state = NET_UNAVAILABE;
			return "Data";
		}

		// Downloads only when the remote timestamp differs from the stored one; otherwise
		// checkTasks uses the list saved by an earlier run.
		if (isXmlModified(URL_TIME)) {

			InputStream is = null;
			boolean isGameNameOK = false;
			boolean isJhsOK = false;
			// Default hash; it stays "0" when no jhs element is read.
			String tmpJhs = "0";
			StringBuffer tmpBuf = new StringBuffer();
			int num = 0;
			SharedPreferences.Editor sharedPref = GvDataManager
					.shared()
					.getSharedPreferenceEditor(mContext, "checkerData");

			try {
				URL url = new URL(URL_XML + GvProfileData.getCihEmbers());
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				is = url.openConnection().getInputStream();
				xpp.setInput(is, "utf-8");
				int eventType = xpp.getEventType();

				// Item texts are joined with ';', the "jhs" text is the list's hash
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						xpp.getAttributeCount();
						// The flags mark that the next TEXT event belongs to an item or jhs
						// element; each flag is cleared after one use, so only the first text of
						// each element is taken.
						if (xpp.getName().equals(ITEM)) {
							isGameNameOK = true;
						} else if (xpp.getName().equals(TORCH)) {
							isJhsOK = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (isGameNameOK) {
							isGameNameOK = false;
							// Joins item texts with ';' and no leading separator, so items "a" and
							// "b" give "a;b".
							if (num == 0) {
								tmpBuf.append(xpp.getText());
							} else {
								tmpBuf.append(";").append(xpp.getText());
							}
							num++;
						} else if (isJhsOK) {
							isJhsOK = false;
							tmpJhs = xpp.getText();
						}
						break;
					case XmlPullParser.END_TAG:

						break;
					}
					eventType = xpp.next();
				}

			} catch (XmlPullParserException xppe) {
				xppe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}

			// Writes whatever was gathered, even after a parse or network failure. A partial list
			// then fails the hash check in loadSavedData, which clears the timestamp so the next
			// run downloads again.
			sharedPref.putString("taskData", Base64Nexus2
					.encode(tmpBuf.toString().getBytes()));
			sharedPref.putString("task", Base64Nexus2
					.encode(tmpJhs.getBytes()));
			sharedPref.commit();
		}
		checkTasks();
		return "Data";
	}

	/**
	 * Reads up to 64 bytes from the given URL and compares the trimmed text with the stored
	 * "xmlDataModifed" value. When it is new or absent, the new value is saved before returning
	 * true, so it counts as seen even if the download that follows fails. An I/O error returns
	 * false, which leaves the cached list in use.
	 */
	public boolean isXmlModified(final String url) {
		SharedPreferences sharedPref = GvDataManager.shared()
				.getSharedPreference(mContext, "checkerData");

		try {
			InputStream is = new URL(url).openStream();
			byte[] buffer = new byte[64];
			is.read(buffer);
			is.close();

			String tmp = new String(buffer);

			if (tmp != null) {
				tmp = tmp.trim();

				String sharedTmp = sharedPref.getString(
						"xmlDataModifed", null);
				if (sharedTmp == null || !tmp.equals(sharedTmp)) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("xmlDataModifed", tmp);
					editor.commit();
					return true;
				} else {
					return false;
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Both stored strings must be present; otherwise the timestamp is cleared and state becomes
	 * NOT_FOUND_FILE. A decode failure or an MD5 of the decoded list that differs from the stored
	 * hash clears the timestamp and sets CHECKED. Only a match replaces dataList.
	 */
	public void loadSavedData() {

		SharedPreferences sharedPref = GvDataManager.shared()
				.getSharedPreference(mContext, "checkerData");
		String taskData = sharedPref.getString("taskData",
				null);
		String taskStr = sharedPref.getString("task", null);

		String tmpString = null;
		String tmpJhs = null;
		String tmpMD5 = null;

		if ((taskData != null) && (taskStr != null)) {
			try {
				tmpString = new String(Base64Nexus2.decode(taskData));
				tmpJhs = new String(Base64Nexus2.decode(taskStr));
				tmpMD5 = Base64Nexus2.calcMD5(tmpString);
			} catch (Exception e) {
				resetSaveTime();
				state = CHECKED;
			}

			// The stored list is trusted only if its MD5 matches the stored hash
			if (tmpJhs == null || !tmpJhs.equals(tmpMD5)) {
				resetSaveTime();
				state = CHECKED;
			} else {
				releaseDataList();
				// An empty stored list splits into one empty string, so dataList is non-null and
				// checkTasks finds no match.
				dataList = tmpString.split(";");
			}
		} else {
			resetSaveTime();
			state = NOT_FOUND_FILE;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Each branch shows a dialog that cannot be cancelled. Its button or its dismissal
		// finishes the Activity, so mContext must be an Activity for the casts to succeed.
		if (state == NET_UNAVAILABE) {
			Dialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(getString(txt_label_net))
					.setMessage(getString(txt_info_net))
					.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Activity act = (Activity) mContext;
							act.finish();
						}
					}).create();
			alertDialog.setCancelable(false);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Activity act = (Activity) mContext;
					act.finish();
				}
			});
			alertDialog.show();
		} else if (state == NOT_FOUND_FILE) {
			// Reset before showing, so a dismiss not caused by Retry finishes the Activity.
			isRetried = false;
			Dialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(getString(txt_label_error))
					.setMessage(getString(txt_info_error))
					.setPositiveButton(getString(txt_retry), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// An AsyncTask instance can run only once, so Retry starts a new
							// GvTorchwood with the same context; the flag keeps the dismiss
							// listener from finishing the Activity meanwhile.
							isRetried = true;
							GvTorchwood check = new GvTorchwood(mContext);
							check.execute();
						}
					})
					.setNegativeButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Activity act = (Activity) mContext;
							act.finish();
						}
					}).create();

			alertDialog.setCancelable(false);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (!isRetried) {
						Activity act = (Activity) mContext;
						act.finish();
					}
				}
			});
			alertDialog.show();
		} else if (state == NO_SIM) {
			Dialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(getString(txt_sim_error_label))
					.setMessage(getString(txt_sim_error))
					.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Activity act = (Activity) mContext;
							act.finish();
						}
					}).create();
			alertDialog.setCancelable(false);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Activity act = (Activity) mContext;
					act.finish();
				}
			});
			alertDialog.show();
		} else if (state == CHECKED) {
			Dialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(getString(txt_label))
					.setMessage(getString(txt_info))
					.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Activity act = (Activity) mContext;
							act.finish();
						}
					}).create();
			alertDialog.setCancelable(false);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Activity act = (Activity) mContext;
					act.finish();
				}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * Public entry point for dropping the loaded package list.
	 */
	public void releaseAll(){
		releaseDataList();
	}

}
