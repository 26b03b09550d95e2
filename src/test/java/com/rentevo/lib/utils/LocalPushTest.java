/*
 * Robolectric tests of local push alarms scheduled through GvUtils and NexusUtilsV9. The delay is
 * given in seconds, and an alarm is cancelled by its request code; both libraries use the same
 * alarms.
 */
package com.rentevo.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.rentevo.nexus2.v9.NexusUtilsV9;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
	private final Application m_app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager m_alarms = shadowOf(m_app.getSystemService(AlarmManager.class));

	@Test
	public void aLocalPushIsDueAfterItsDelayAndShowsItsTitleAndMessage() {
		long before = System.currentTimeMillis();
		// A delay of 60 seconds must put the trigger between before + 60000 ms and now + 60000 ms.
		GvUtils.setLocalPushNotification(m_app, 7, "Title", "game", "Message", null, 60);
		ShadowAlarmManager.ScheduledAlarm alarm = m_alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		// Firing the alarm and idling the main looper lets GvLocalPushReceiver post the
		// notification.
		m_alarms.fireAlarm(alarm);
		shadowOf(m_app.getMainLooper()).idle();
		Notification shown = shadowOf(m_app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Title", shadowOf(shown).getContentTitle());
		assertEquals("Message", shadowOf(shown).getContentText());
	}

	@Test
	public void cancelTakesOnlyTheAlarmOfItsRequestCode() {
		// Alarms made by NexusUtilsV9 are cancelled by GvUtils and by NexusUtilsV9. Request codes
		// 1 and 2 keep them apart, so cancelling 1 leaves exactly one alarm.
		NexusUtilsV9.setLocalPushNotification(m_app, 1, "a", "game", "a", null, 60);
		NexusUtilsV9.setLocalPushNotification(m_app, 2, "b", "game", "b", null, 60);
		GvUtils.cancelLocalPushNotification(m_app, 1);
		assertEquals(1, m_alarms.getScheduledAlarms().size());
		NexusUtilsV9.cancelLocalPushNotification(m_app, 2);
		assertEquals(0, m_alarms.getScheduledAlarms().size());
	}
}
