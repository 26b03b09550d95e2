package com.rentevo.nexus2.xml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.rentevo.host.Host;
import com.rentevo.lom3.global.Game;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NexusTorchwoodTest {
	private static final String CHECKER = "http://127.0.0.1:" + System.getProperty("http.proxyPort");
	private Activity m_act;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		m_act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theListFromItsURLsFindsAListedRunningProcess() {
		shadowOf(m_act.getSystemService(TelephonyManager.class)).setSimSerialNumber("8982300000001");
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo("org.cheat.speedhack", 99, new String[]{"org.cheat.speedhack"});
		shadowOf(m_act.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(cheat));
		NexusTorchwood check = run();
		assertEquals(4, (int) ReflectionHelpers.getField(check, "state"));
		assertEquals("org.cheat.speedhack", ReflectionHelpers.getField(check, "badTaskName"));
	}

	@Test
	public void noSimIsItsOwnState() {
		assertEquals(1, (int) ReflectionHelpers.getField(run(), "state"));
	}

	private NexusTorchwood run() {
		NexusTorchwood check = new NexusTorchwood(m_act);
		check.execute(CHECKER + "/?key=1", CHECKER + "/getTime.php");
		Game.until(() -> check.getStatus() == AsyncTask.Status.FINISHED);
		return check;
	}
}
