/*
 * Robolectric tests of the GvTorchwood launch check. The check compares running processes and the
 * top task against a semicolon-separated package list and keeps that list in the "checkerData"
 * preferences. The list sits Base64-encoded under "taskData", with the Base64 of its MD5 hex under
 * "task". Each run executes the AsyncTask and waits for it to finish, and the title of the latest
 * dialog shows the outcome.
 */
package com.rentevo.lib.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.rentevo.host.CheckerStandIn;
import com.rentevo.host.Host;
import com.rentevo.lom3.global.Game;
import com.rentevo.nexus2.xml.Base64Nexus2;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GvTorchwoodTest {
	private static final String LIST = "org.cheat.memoryeditor;org.cheat.speedhack";
	private Activity m_act;
	private SharedPreferences m_prefs;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		m_act = Robolectric.buildActivity(Activity.class).setup().get();
		m_prefs = m_act.getSharedPreferences("checkerData", 0);
		// A fixed value for the profile's CihEmbers field is set before each test.
		GvProfileData.setCihEmbers("1");
	}

	@After
	public void tearDown() {
		// The list file and the SIM flag are restored, since the last test changes both.
		CheckerStandIn.m_list = new File("stubs/checker-list.txt");
		GvProfileData.setNeedToCheckSIM(false);
	}

	@Test
	public void aListedRunningProcessAtLaunchShowsTheWarningAndEndsTheGame() throws Exception {
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo("org.cheat.speedhack", 99, new String[]{"org.cheat.speedhack"});
		shadowOf(m_act.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(cheat));
		// Creating the Game starts the launcher, whose onCreate runs GvTorchwood. That is how the
		// check runs at launch, with the listed process present.
		Game game = new Game();
		Game.until(() -> "Warning: Unlawful activity".equals(title()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(50);
		assertTrue(game.act.isFinishing());
		game.close();
	}

	@Test
	public void aChangedMarkerStoresTheListAndAnUnchangedOneKeepsTheStoredList() throws Exception {
		run();
		assertEquals(LIST, new String(Base64Nexus2.decode(m_prefs.getString("taskData", null))));
		assertNull(title());

		// A stored list whose "task" value matches its own MD5 is kept on the next run, and no
		// dialog appears.
		m_prefs.edit().putString("taskData", Base64Nexus2.encode("x.y".getBytes()))
				.putString("task", Base64Nexus2.encode(Base64Nexus2.calcMD5("x.y").getBytes())).commit();
		run();
		assertEquals("x.y", new String(Base64Nexus2.decode(m_prefs.getString("taskData", null))));
		assertNull(title());
	}

	@Test
	public void aTamperedStoredListIsRejectedAndFetchedAgain() throws Exception {
		run();
		// "task" no longer matches the stored list, so the run rejects it with "Network Error" and
		// stores no "xmlDataModifed". The run after that fetches the list again and stores its
		// MD5.
		m_prefs.edit().putString("task", Base64Nexus2.encode("0".getBytes())).commit();
		run();
		assertEquals("Network Error", title());
		assertNull(m_prefs.getString("xmlDataModifed", null));
		run();
		assertEquals(Base64Nexus2.calcMD5(LIST), new String(Base64Nexus2.decode(m_prefs.getString("task", null))));
	}

	@Test
	public void aListedTopTaskIsFound() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("org.cheat.memoryeditor", "org.cheat.memoryeditor.Main");
		shadowOf(m_act.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		run();
		assertEquals("Warning: Unlawful activity", title());
	}

	@Test
	public void noNetworkNoListAndNoSimShowTheirDialogs() {
		// The list file stays missing for all three runs; only the SIM flag and the active network
		// change between them.
		CheckerStandIn.m_list = new File("target/no-list.txt");
		run();
		assertEquals("Network Error", title());

		GvProfileData.setNeedToCheckSIM(true);
		run();
		assertEquals("Notice", title());

		shadowOf(m_act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		GvProfileData.setNeedToCheckSIM(false);
		run();
		assertEquals("Network Not Available", title());
	}

	private void run() {
		GvTorchwood check = new GvTorchwood(m_act);
		// execute runs in the background, so the test polls until the task reports FINISHED before
		// reading dialogs or preferences.
		check.execute();
		Game.until(() -> check.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static String title() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}
}
