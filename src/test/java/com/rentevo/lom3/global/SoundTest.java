/*
 * Exercises Sound directly on the application context. It covers effects from a sound pool loaded
 * in the background, background tracks on a MediaPlayer, vibration, pause and resume, and clearing
 * everything. The static Sound.bLoadEffectSND gates effect playback.
 */
package com.rentevo.lom3.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.rentevo.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private Context m_context;
	private Sound m_sound;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		m_context = RuntimeEnvironment.getApplication();
		m_sound = new Sound(m_context);
	}

	@Test
	public void effectsLoadInTheBackgroundAndTracksPlayLoopAndStop() {
		// Loading runs on another thread and sets bLoadEffectSND to 1 when it is done, which is
		// why the test waits before playing.
		m_sound.loadEffSound(4);
		Game.until(() -> Sound.bLoadEffectSND == 1);
		// Id 2 with kind 0 plays R.raw.snd2 from the pool, while id 101 with kind 1 below starts a
		// looping track.
		m_sound.StartSound(2, 0);
		assertTrue(shadowOf(m_sound.m_spool).wasResourcePlayed(R.raw.snd2));

		m_sound.StartSound(101, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(m_sound.m_bgm).getState());
		assertTrue(m_sound.m_bgm.isLooping());
		m_sound.StartVib(120);
		assertEquals(120, shadowOf(m_context.getSystemService(Vibrator.class)).getMilliseconds());

		m_sound.StopSound(1);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(m_sound.m_bgm).getState());
		assertEquals(0, m_sound.m_nBgm);
	}

	@Test
	public void effectsBeforeTheirLoadAreNotPlayed() {
		// Set here because the flag is static and could still hold a value from earlier use.
		Sound.bLoadEffectSND = 0;
		m_sound.StartSound(2, 0);
		assertFalse(shadowOf(m_sound.m_spool).wasResourcePlayed(R.raw.snd2));
	}

	@Test
	public void theSameTrackIsNotRestartedAndPauseResumeKeepsIt() {
		m_sound.StartSound(116, 1);
		MediaPlayer track = m_sound.m_bgm;
		m_sound.StartSound(116, 1);
		assertSame(track, m_sound.m_bgm);

		m_sound.pause();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(track).getState());
		// A request for another track while paused is dropped, so the player and m_nBgm stay as
		// they were. Resume then restarts 116 on a new player that does not loop.
		m_sound.StartSound(101, 1);
		assertSame(track, m_sound.m_bgm);
		m_sound.resume();
		assertNotSame(track, m_sound.m_bgm);
		assertEquals(116, m_sound.m_nBgm);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(m_sound.m_bgm).getState());
		assertFalse(m_sound.m_bgm.isLooping());
	}

	@Test
	public void clearAllFreesThePoolAndPlayers() {
		m_sound.loadEffSound(2);
		Game.until(() -> Sound.bLoadEffectSND == 1);
		m_sound.sndClearAll();
		assertNull(m_sound.m_spool);
		assertNull(m_sound.m_snd);
		assertNull(m_sound.m_bgm);
	}
}
