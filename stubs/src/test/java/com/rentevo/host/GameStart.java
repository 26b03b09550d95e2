/*
 * The start (stubs/, host side): runs SkeletonLauncher under Robolectric with the stand-ins of
 * stubs/ and plays what a person would do, from system properties:
 *   taps       "x,y x,y ..." taps on the game's surface, in surface pixels
 *   surface    "800x480" the surface size the system reports
 *   agree      "yes" / "no": on a first launch tick the terms box, agree, and answer the SMS question
 *   processes  "a,b" package names of other running processes
 * It prints what the game does and writes the last frame to target/last-frame.png.
 *   mvn -q test -Dtest=GameStart -Dtaps="400,240 400,240 400,240 400,240" -Dagree=yes
 */
package com.rentevo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.rentevo.lib.views.DrmView;
import com.rentevo.lom3.global.GLOAPI;
import com.rentevo.lom3.global.R;
import com.rentevo.lom3.global.SkeletonLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("45005");
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		for (String name : (app.getPackageName() + "," + System.getProperty("processes", "")).split(","))
			if (!name.isEmpty())
				processes.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + processes.size(), new String[]{name}));
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);

		ActivityController<SkeletonLauncher> launcher = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		SkeletonLauncher act = launcher.get();
		Host.settle(1500);
		if (answerDialog(act))
			return;

		View drm = act.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT);
		String agree = System.getProperty("agree", "");
		if (drm.getVisibility() == View.VISIBLE && !agree.isEmpty()) {
			System.out.println("start: the terms are shown; tick the box and agree");
			Host.find((ViewGroup) drm, CheckBox.class, 0).performClick();
			Host.find((ViewGroup) drm, ImageButton.class, 0).performClick();
			Host.settle(1500);
			ViewGroup sms = act.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT);
			if (sms.getVisibility() == View.VISIBLE) {
				System.out.println("start: SMS question shown; answer " + agree);
				Host.find(sms, Button.class, agree.equals("yes") ? 1 : 0).performClick();
				Host.settle(1500);
			}
			ViewGroup ok = act.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT);
			if (ok.getVisibility() == View.VISIBLE)
				Host.find(ok, Button.class, 0).performClick();
			Host.settle(100);
			System.out.println("start: terms view " + (drm.getVisibility() == View.VISIBLE ? "still shown" : "closed"));
		}

		ShadowFrameSurfaceView.FrameHolder holder = ((ShadowFrameSurfaceView) Shadow.extract(act.findViewById(R.id.mainview))).getFakeSurfaceHolder();
		String[] size = System.getProperty("surface", "800x480").split("x");
		holder.create(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		Host.settle(500);
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if (tap.isEmpty())
				continue;
			String[] xy = tap.split(",");
			System.out.println("start: tap " + tap);
			touch(act, MotionEvent.ACTION_DOWN, xy);
			touch(act, MotionEvent.ACTION_UP, xy);
			Host.settle(800);
			ShadowActivity.IntentForResult cash = shadowOf(act).getNextStartedActivityForResult();
			if (cash != null) {
				ActivityController<GLOAPI> gloapi = Robolectric.buildActivity(GLOAPI.class, cash.intent).setup();
				Host.settle(300);
				ShadowActivity result = shadowOf(gloapi.get());
				System.out.println("start: GLOAPI result " + result.getResultCode());
				shadowOf(act).receiveResult(cash.intent, result.getResultCode(), result.getResultIntent());
				gloapi.pause().stop().destroy();
				Host.settle(800);
			}
		}

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm != null) {
			Host.settle(alarm.getTriggerAtMs() - System.currentTimeMillis());
			alarms.fireAlarm(alarm);
			Host.settle(100);
			for (android.app.Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
				ShadowNotification shown = shadowOf(n);
				System.out.println("start: notification \"" + shown.getContentTitle() + "\": " + shown.getContentText());
			}
		}

		holder.savePng("target/last-frame.png");
		System.out.println("start: " + holder.m_nPosted + " frames posted; last frame in target/last-frame.png");
		launcher.pause().stop().destroy();
	}

	/** Answers a dialog the launch left open as a person would, with its positive button; true if the game then ends. */
	private static boolean answerDialog(SkeletonLauncher act) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog)
			return false;
		ShadowAlertDialog shown = shadowOf(dialog);
		System.out.println("start: dialog \"" + shown.getTitle() + "\": " + shown.getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		System.out.println("start: activity finishing: " + act.isFinishing());
		return act.isFinishing();
	}

	private static void touch(SkeletonLauncher act, int action, String[] xy) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
		act.findViewById(R.id.mainview).dispatchTouchEvent(e);
		e.recycle();
	}
}
