package com.rentevo.nexus2.xml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.rentevo.host.Host;
import com.rentevo.lom3.global.Game;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NexusTorchwoodTest {
	private static final String CHECKER = "http://127.0.0.1:" + System.getProperty("http.proxyPort");
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	private Activity m_act;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		m_act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theListFromItsURLsFindsAListedRunningProcess() {
		findsTheListedProcess(CHECKER + "/?key=1", CHECKER + "/getTime.php");
	}

	private void findsTheListedProcess(String list, String marker) {
		// A SIM serial must be present: without it, as noSimIsItsOwnState shows, the check ends in
		// state 1 instead of 4.
		shadowOf(m_act.getSystemService(TelephonyManager.class)).setSimSerialNumber("8982300000001");
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo("org.cheat.speedhack", 99, new String[]{"org.cheat.speedhack"});
		shadowOf(m_act.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(cheat));
		NexusTorchwood check = run(list, marker);
		assertEquals(4, (int) ReflectionHelpers.getField(check, "state"));
		assertEquals("org.cheat.speedhack", ReflectionHelpers.getField(check, "badTaskName"));
	}

	@Test
	public void aFormattedListIsAccepted() throws Exception {
		// The list entry pairs the process name with its MD5 in jhs, and the newlines and
		// indentation check that formatted XML is read the same way.
		String xml = "<list>\n  <item>org.cheat.speedhack</item>\n  <jhs>" + Base64Nexus2.calcMD5("org.cheat.speedhack") + "</jhs>\n</list>\n";
		findsTheListedProcess(file("list.xml", xml), file("time.txt", "2"));
	}

	@Test
	public void noSimIsItsOwnState() {
		assertEquals(1, (int) ReflectionHelpers.getField(run(CHECKER + "/?key=1", CHECKER + "/getTime.php"), "state"));
	}

	private NexusTorchwood run(String list, String marker) {
		NexusTorchwood check = new NexusTorchwood(m_act);
		check.execute(list, marker);
		Game.until(() -> check.getStatus() == AsyncTask.Status.FINISHED);
		return check;
	}

	private String file(String name, String text) throws Exception {
		File file = m_folder.newFile(name);
		Files.write(file.toPath(), text.getBytes());
		// Returned as a file: URI string so the task opens it the same way as the HTTP addresses.
		return file.toURI().toString();
	}
}
