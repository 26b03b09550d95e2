/*
 * Plays sound effects and background music for an Android app through one SoundPool and two
 * MediaPlayer instances. Numbers below 100 are effects: loadEffSound sizes the effect tables and
 * starts a thread whose run loop loads every effect into the pool, after which StartSound plays it
 * from the pool, or through the one-shot player when its pool id is negative. Numbers of 100 and
 * above are background tracks, and each new one replaces the previous one on the music player.
 * pause stops everything but remembers the current track so resume can restart it, and sndClearAll
 * releases every player.
 */
package com.rentevo.lom3.global;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

public class Sound implements Runnable {
	Context m_act;
	SoundPool m_spool;
	MediaPlayer m_snd;
	MediaPlayer m_bgm;
	/**
	 * Number of the background track now playing, or 0 for none; StartSound ignores a request for
	 * the track already playing.
	 */
	int m_nBgm;
	/**
	 * Pool sample ids indexed by effect number, with -1 meaning not loaded.
	 */
	int[] m_nEft;
	/**
	 * Stream ids returned by SoundPool.play, kept so StopSound can stop effects still sounding.
	 */
	int[] m_nEftStream;
	int SND_EFFECT_LEN;
	boolean bRun = false;

	public Sound(Context c_act) {
		m_act = c_act;
		// Allows up to five effect streams at once on the music stream.
		m_spool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		m_snd = new MediaPlayer();
		m_bgm = new MediaPlayer();
		m_vib = (Vibrator) m_act.getSystemService(Context.VIBRATOR_SERVICE);

		m_nBgm = 0;
		bPause = false;
	}
	
	/**
	 * Static, so shared by every instance: 0 while effects are loading and 1 once run has loaded
	 * them; StartSound plays no effect until it is 1.
	 */
	static int bLoadEffectSND = 0;
	
	/**
	 * nLoop matters only for background tracks: 0 plays once and any other value loops. Calls made
	 * while paused are ignored.
	 */
	public void StartSound(int nSnd, int nLoop) {
		if (bPause)
			return;
		if (nSnd < 100) {
			if (bLoadEffectSND != 0) {
				// An effect with no pool sample is played by rebuilding the one-shot player from
				// its raw resource, which cuts off whatever that player was playing.
				if (m_nEft[nSnd] < 0) {
					m_snd.stop();
					m_snd.release();
					m_snd = MediaPlayer.create(m_act, getSoundIdx(nSnd));
					m_snd.start();
				} else {
					if (m_nEft[nSnd] >= 0) {
						// Plays at full left and right volume, priority 0, no loop and normal
						// rate.
						m_nEftStream[nSnd] = m_spool.play(m_nEft[nSnd], 1f, 1f, 0, 0, 1f);
					}
				}
			}
		} else {
			if (nSnd == m_nBgm)
				return;
			// The old player is stopped and released before a player is created for the new
			// resource.
			m_bgm.stop(); 
			m_bgm.release();
			m_bgm = MediaPlayer.create(m_act, getSoundIdx(nSnd));

			if (nLoop == 0) {
				m_bgm.setLooping(false);
			} else {
				m_bgm.setLooping(true);
			}
			m_bgm.start();

			m_nBgm = nSnd;
		}
	}

	Vibrator m_vib;

	public void StartVib(int nVibtime) {
		m_vib.vibrate(nVibtime); 
	}

	/**
	 * Only a bForceBgm of 1 stops the music and clears m_nBgm; any other value leaves the music
	 * playing. Stream ids of 0 are skipped because SoundPool.play returns 0 when it fails.
	 */
	public void StopSound(int bForceBgm) {
		for (int i = 0; i < SND_EFFECT_LEN; i++) {
			if (m_nEftStream[i] > 0) {
				m_spool.stop(m_nEftStream[i]);
			}
		}

		m_snd.stop();

		if (bForceBgm == 1) {
			m_bgm.stop();
			m_nBgm = 0;
		}
	}

	/**
	 * Maps effect numbers 0 to 63 and track numbers 100 to 117 to raw resource ids, and any other
	 * number to 0; for example, 5 gives R.raw.snd5 and 70 gives 0.
	 */
	public int getSoundIdx(int n) {
		int nSndIdx;

		switch (n) {
		case 0:
			nSndIdx = R.raw.snd0;
			break;
		case 1:
			nSndIdx = R.raw.snd1;
			break;
		case 2:
			nSndIdx = R.raw.snd2;
			break;
		case 3:
			nSndIdx = R.raw.snd3;
			break;
		case 4:
			nSndIdx = R.raw.snd4;
			break;
		case 5:
			nSndIdx = R.raw.snd5;
			break;
		case 6:
			nSndIdx = R.raw.snd6;
			break;
		case 7:
			nSndIdx = R.raw.snd7;
			break;
		case 8:
			nSndIdx = R.raw.snd8;
			break;
		case 9:
			nSndIdx = R.raw.snd9;
			break;
		case 10:
			nSndIdx = R.raw.snd10;
			break;
		case 11:
			nSndIdx = R.raw.snd11;
			break;
		case 12:
			nSndIdx = R.raw.snd12;
			break;
		case 13:
			nSndIdx = R.raw.snd13;
			break;
		case 14:
			nSndIdx = R.raw.snd14;
			break;
		case 15:
			nSndIdx = R.raw.snd15;
			break;
		case 16:
			nSndIdx = R.raw.snd16;
			break;
		case 17:
			nSndIdx = R.raw.snd17;
			break;
		case 18:
			nSndIdx = R.raw.snd18;
			break;
		case 19:
			nSndIdx = R.raw.snd19;
			break;
		case 20:
			nSndIdx = R.raw.snd20;
			break;
		case 21:
			nSndIdx = R.raw.snd21;
			break;
		case 22:
			nSndIdx = R.raw.snd22;
			break;
		case 23:
			nSndIdx = R.raw.snd23;
			break;
		case 24:
			nSndIdx = R.raw.snd24;
			break;
		case 25:
			nSndIdx = R.raw.snd25;
			break;
		case 26:
			nSndIdx = R.raw.snd26;
			break;
		case 27:
			nSndIdx = R.raw.snd27;
			break;
		case 28:
			nSndIdx = R.raw.snd28;
			break;
		case 29:
			nSndIdx = R.raw.snd29;
			break;
		case 30:
			nSndIdx = R.raw.snd30;
			break;
		case 31:
			nSndIdx = R.raw.snd31;
			break;
		case 32:
			nSndIdx = R.raw.snd32;
			break;
		case 33:
			nSndIdx = R.raw.snd33;
			break;
		case 34:
			nSndIdx = R.raw.snd34;
			break;
		case 35:
			nSndIdx = R.raw.snd35;
			break;
		case 36:
			nSndIdx = R.raw.snd36;
			break;
		case 37:
			nSndIdx = R.raw.snd37;
			break;
		case 38:
			nSndIdx = R.raw.snd38;
			break;
		case 39:
			nSndIdx = R.raw.snd39;
			break;
		case 40:
			nSndIdx = R.raw.snd40;
			break;
		case 41:
			nSndIdx = R.raw.snd41;
			break;
		case 42:
			nSndIdx = R.raw.snd42;
			break;
		case 43:
			nSndIdx = R.raw.snd43;
			break;
		case 44:
			nSndIdx = R.raw.snd44;
			break;
		case 45:
			nSndIdx = R.raw.snd45;
			break;
		case 46:
			nSndIdx = R.raw.snd46;
			break;
		case 47:
			nSndIdx = R.raw.snd47;
			break;
		case 48:
			nSndIdx = R.raw.snd48;
			break;
		case 49:
			nSndIdx = R.raw.snd49;
			break;
		case 50:
			nSndIdx = R.raw.snd50;
			break;
		case 51:
			nSndIdx = R.raw.snd51;
			break;
		case 52:
			nSndIdx = R.raw.snd52;
			break;
		case 53:
			nSndIdx = R.raw.snd53;
			break;
		case 54:
			nSndIdx = R.raw.snd54;
			break;
		case 55:
			nSndIdx = R.raw.snd55;
			break;
		case 56:
			nSndIdx = R.raw.snd56;
			break;
		case 57:
			nSndIdx = R.raw.snd57;
			break;
		case 58:
			nSndIdx = R.raw.snd58;
			break;
		case 59:
			nSndIdx = R.raw.snd59;
			break;
		case 60:
			nSndIdx = R.raw.snd60;
			break;
		case 61:
			nSndIdx = R.raw.snd61;
			break;
		case 62:
			nSndIdx = R.raw.snd62;
			break;
		case 63:
			nSndIdx = R.raw.snd63;
			break;
		case 100:
			nSndIdx = R.raw.snd100;
			break;
		case 101:
			nSndIdx = R.raw.snd101;
			break;
		case 102:
			nSndIdx = R.raw.snd102;
			break;
		case 103:
			nSndIdx = R.raw.snd103;
			break;
		case 104:
			nSndIdx = R.raw.snd104;
			break;
		case 105:
			nSndIdx = R.raw.snd105;
			break;
		case 106:
			nSndIdx = R.raw.snd106;
			break;
		case 107:
			nSndIdx = R.raw.snd107;
			break;
		case 108:
			nSndIdx = R.raw.snd108;
			break;
		case 109:
			nSndIdx = R.raw.snd109;
			break;
		case 110:
			nSndIdx = R.raw.snd110;
			break;
		case 111:
			nSndIdx = R.raw.snd111;
			break;
		case 112:
			nSndIdx = R.raw.snd112;
			break;
		case 113:
			nSndIdx = R.raw.snd113;
			break;
		case 114:
			nSndIdx = R.raw.snd114;
			break;
		case 115:
			nSndIdx = R.raw.snd115;
			break;
		case 116:
			nSndIdx = R.raw.snd116;
			break;
		case 117:
			nSndIdx = R.raw.snd117;
			break;
		default:
			nSndIdx = 0;
			break;
		}

		return nSndIdx;
	}

	Thread thread;
	
    /**
     * Unloads samples held in the current tables, which is skipped on the first call while
     * SND_EFFECT_LEN is 0. It then builds new tables of the given size with every entry set to -1,
     * and clears the loaded flag so no effect plays until the loader thread finishes.
     */
    void loadEffSound(int size)
    {
        for (int i = 0; i < SND_EFFECT_LEN; i++) {
            if (m_nEft[i] >= 0) {
                m_spool.unload(m_nEft[i]);
                m_nEft[i] = -1;
            }
        }
        
        SND_EFFECT_LEN = size;
        m_nEft = new int[SND_EFFECT_LEN];
        m_nEftStream = new int[SND_EFFECT_LEN];
        
        for (int i = 0; i < SND_EFFECT_LEN; i++) {
            m_nEft[i] = -1;
        }
        
        System.out.println("===============================");
		System.out.println("################ SOUND LOAD2 #################");
        System.out.println("$ LOAD EFF SND LEN : " + SND_EFFECT_LEN + " $");
        
        bLoadEffectSND = 0;
        bRun = true;
		thread = new Thread(this);
		thread.start();
    }

	boolean bPause = false;

	public void pause() {
		// StopSound(1) zeroes m_nBgm, so the track number is saved here and restored afterwards
		// for resume.
		int nCurBGM = m_nBgm;

		StopSound(1);

		m_nBgm = nCurBGM;

		bPause = true;
	}
	
	public void resume() {
		bPause = false;

		if (m_nBgm <= 0) {
			return;
		}

		int nBgm = m_nBgm;
		// Cleared so that StartSound's same-track check does not skip the restart.
		m_nBgm = 0;
		
		// Numbers below 100 and track 116 are restarted with loop 0, while every other track
		// loops; for example, a pause during track 105 resumes it with StartSound(105, 1).
		if (nBgm < 100) {
			StartSound(nBgm, 0);
		} else if(nBgm == 116) {
			StartSound(nBgm, 0);
		}
		else {
			StartSound(nBgm, 1);
		}
	}

	@Override
	public void run() {
		while(bRun){
    		try {
				Thread.sleep(50);
				if(bLoadEffectSND == 0){
					System.out.println("################  SND LOAD START! ################");
					for (int i = 0; i < SND_EFFECT_LEN; i++) {
						m_nEft[i] = m_spool.load(m_act, getSoundIdx(i), 1);
					}
					System.out.println("################  SND LOAD END ################");
					bLoadEffectSND = 1;
				}else{
					bRun = false;
					
					// Waits up to 50 ms on the thread, then drops the reference so that a later
					// loadEffSound starts a new one.
					if(thread != null){ 
						boolean retry = true;
						while(retry){
							try{
								System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ae \ufffd\u03b5\ufffd::"+bLoadEffectSND);
								thread.join(50);
								thread = null;
								retry = false;
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}

				}
			} catch (Exception e) {
			}
    	}
	}

	/**
	 * Stops all sound, unloads every loaded sample, then releases the pool and both players and
	 * sets them to null, so they cannot be used afterwards.
	 */
	public void sndClearAll() {
		StopSound(1);

		for (int i = 0; i < SND_EFFECT_LEN; i++) {
			if (m_nEft[i] >= 0) {
				m_spool.unload(m_nEft[i]);
			}
		}

		m_spool.release();
		m_spool = null;

		m_snd.stop();
		m_snd.release();
		m_snd = null;

		m_bgm.stop();
		m_bgm.release();
		m_bgm = null;
	}
}
