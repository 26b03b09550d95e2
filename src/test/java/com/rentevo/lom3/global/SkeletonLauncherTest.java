/*
 * Checks SkeletonLauncher from launch through its surface, frame loop, touch input,
 * game-state-driven views and pause handling, on a fresh Game for each test. Surface sizes go in
 * through the fake holder. Results are read back from the core shadow, the main thread and the
 * holder's posted pixels, and Game.until waits on the game's own threads.
 */
package com.rentevo.lom3.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentevo.host.Host;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.v9.ProfileDataV9;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SkeletonLauncherTest {
	private Game m_game;

	@Before
	public void setUp() throws Exception {
		m_game = new Game();
	}

	@After
	public void tearDown() {
		m_game.close();
	}

	@Test
	public void launchBringsUpTheGameWithItsProfileSoundNetworkAndCheck() {
		SkeletonLauncher act = m_game.act;
		assertSame(act, NexusGLActivity.myActivity);
		assertNotNull(act.m_view.getThread());
		assertNotNull(act.m_sound);
		assertNotNull(act.m_net);
		assertEquals(ChargeBox.GAMVIL_GID[1], ProfileDataV9.getGid());
		assertEquals(ChargeBox.GAMVIL_GID[1], GvProfileData.getGid());
		assertEquals("1.0.0", ProfileDataV9.getApp_ver());
		// taskData in the checkerData preferences appears only after a background step has run, so
		// the test waits for it instead of reading it at once.
		Game.until(() -> act.getSharedPreferences("checkerData", 0).getString("taskData", null) != null);
		assertEquals(View.VISIBLE, act.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT).getVisibility());
	}

	@Test
	public void surfaceStartsTheCoreWithTheDeviceDataAndFramesAreDrawn() {
		m_game.holder.create(800, 480);
		// More than two posted frames means the core has started and drawn, so the device data it
		// recorded can be read.
		Game.until(() -> m_game.holder.m_nPosted > 2);
		ShadowSkeletonLauncher core = m_game.core;
		assertEquals(800, core.m_nWidth);
		assertEquals(480, core.m_nHeight);
		assertEquals(DRMLicensing.language_kind1, core.m_nLang);
		assertEquals(GvUtils.getPhoneModel(), core.m_sModel);
		assertEquals("AD OS_35", core.m_sOsVer);
		assertEquals(GvUtils.getPhoneNumber(m_game.act), core.m_sPhone);
		assertEquals(ChargeBox.GAMVIL_GID[1], core.m_nGid);
		assertEquals(GvUtils.getAndroidID(m_game.act), core.m_sUUID);
		assertEquals(0xff0000ff, m_game.holder.pixel(790, 470));
	}

	@Test
	public void theGameRunsOnWhileTheSurfaceGivesNoCanvas() {
		// Calling the callbacks directly, without holder.create, leaves the holder with no canvas
		// to give, and the core must still count frames.
		m_game.act.m_view.surfaceCreated(m_game.holder);
		m_game.act.m_view.surfaceChanged(m_game.holder, 0, 800, 480);
		Game.until(() -> m_game.core.m_nFrames > 2);
	}

	@Test
	public void portraitSizeIsSwappedCappedAndTheFrameScaledOverTheSurface() {
		// For a 720 by 1280 surface the thread swaps the size to 1280 by 720 and holds the height
		// at 672, while the core still sees 800 by 480. The drawn frame reaches row 670 at the
		// right edge and leaves row 700 empty.
		m_game.holder.create(720, 1280);
		Game.until(() -> m_game.holder.m_nPosted > 2);
		MainView.MainApp thread = m_game.act.m_view.getThread();
		assertEquals(1280, thread.m_nWidth);
		assertEquals(672, thread.m_nHeight);
		assertEquals(800, m_game.core.m_nWidth);
		assertEquals(480, m_game.core.m_nHeight);
		assertEquals(0xff0000ff, m_game.holder.pixel(719, 670));
		assertEquals(0, m_game.holder.pixel(10, 700));
	}

	@Test
	public void touchesReachTheCoreScaledWithTheirPointerIds() {
		// At 1600 by 960 the scale to the core's 800 by 480 is one half, so 400,200 arrives as
		// 200,100 and 800,604 as 400,302. Entries read as kind, x, y and pointer id, and the move
		// is recorded for pointer 0 alone.
		m_game.holder.create(1600, 960);
		Game.until(() -> m_game.holder.m_nPosted > 0);
		touch(MotionEvent.ACTION_DOWN, 400, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400, 200, 800, 600);
		touch(MotionEvent.ACTION_MOVE, 402, 200, 800, 604);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 402, 200, 800, 604);
		touch(MotionEvent.ACTION_UP, 402, 200);
		assertEquals("1,200,100,0;1,400,300,1;3,201,100,0;2,400,302,1;2,201,100,0;", m_game.core.m_events.toString());
		assertTrue(SkeletonLauncher.B_MULTI_TOUCH);
	}

	@Test
	public void gameStatesShowAndHideTheBannerAndTheOfferAndLiveButtons() {
		View banner = m_game.act.findViewById(R.id.banner);
		m_game.holder.create(800, 480);
		// Taken before the step changes, so step 2 must add exactly one offer request.
		int requests = RentevoGift.m_nRequests;
		m_game.core.m_nStep = 2;
		Game.until(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(m_game.holder.m_nPosted >= 5);
		assertTrue(RentevoLive.shared().m_bShown);
		assertTrue(RentevoGift.m_bShown);
		assertEquals(requests + 1, RentevoGift.m_nRequests);

		m_game.core.m_nStep = 4;
		Game.until(() -> banner.getVisibility() == View.GONE);
		assertFalse(RentevoLive.shared().m_bShown);
		assertFalse(RentevoGift.m_bShown);

		m_game.core.m_nStep = 1;
		Game.until(() -> banner.getVisibility() == View.VISIBLE);
	}

	@Test
	public void pauseResumeAndAGameSavedInProgressAsksToContinue() {
		m_game.holder.create(800, 480);
		Game.until(() -> m_game.holder.m_nPosted > 0);
		m_game.controller.pause();
		assertEquals(MainView.MainApp.ST_PAUSE_HOME, m_game.act.m_view.getThread().m_nState);
		assertTrue(m_game.act.m_sound.bPause);
		m_game.controller.resume();
		assertEquals(MainView.MainApp.ST_RUN, m_game.act.m_view.getThread().m_nState);
		assertFalse(m_game.act.m_sound.bPause);

		m_game.core.m_nStep = 4;
		// Step 4 brings GAME_STATE to 0x0A. With that state a new surface comes up paused behind a
		// question dialog, and the dialog's positive button returns the thread to ST_RUN.
		Game.until(() -> m_game.act.m_view.getThread().GAME_STATE == 0x0A);
		m_game.holder.destroy();
		m_game.holder.create(800, 480);
		assertEquals(MainView.MainApp.ST_PAUSE, m_game.act.m_view.getThread().m_nState);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		assertEquals(MainView.MainApp.ST_RUN, m_game.act.m_view.getThread().m_nState);
	}

	/**
	 * Builds one event whose pointers take their ids from their index and their coordinates from
	 * consecutive x,y pairs, then dispatches it through the game view; for example, four values
	 * make two pointers with ids 0 and 1.
	 */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		m_game.act.m_view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
