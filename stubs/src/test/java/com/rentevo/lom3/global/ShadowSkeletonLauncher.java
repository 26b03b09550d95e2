/*
 * Stand-in of the native game core (stubs/, host side): a Robolectric shadow of SkeletonLauncher's
 * native methods. It fills the RGB565 frame in a colour per game state with a white mark at the
 * last touch, and each press of the first finger steps its game state through 0, 1, 2, 3 and 0x0A,
 * doing the core's part through the launcher on the way:
 *   1: loads the effects and starts background track 100, looping;
 *   2: plays effect 0, vibrates and connects to the game server (site 2), sending a framed packet
 *      once connected; the echo comes back through netRecv and is parsed on the next frame;
 *   3: asks for a purchase of ChargeBox.Price2[1] and sets a local push due in one second;
 *   0x0A: stops the sound, drops the game-server link and tries the licence server (site 0).
 */
package com.rentevo.lom3.global;

import com.rentevo.lib.utils.GvUtils;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;

@DoNotInstrument
@Implements(SkeletonLauncher.class)
public class ShadowSkeletonLauncher extends ShadowActivity {
	public static final int[] STATES = new int[]{0, 1, 2, 3, 0x0A};
	private static final short[] COLORS = new short[]{(short) 0x001F, (short) 0x07E0, (short) 0xF800, (short) 0xFFE0, (short) 0x8010};

	@RealObject SkeletonLauncher m_act;

	public int m_nStep, m_nWidth, m_nHeight, m_nLang = -1, m_nGid;
	public String m_sPhone, m_sModel, m_sOsVer, m_sUUID, m_sGUID;
	public int m_nTouchX = -1, m_nTouchY = -1;
	public int m_nFrames, m_nPackets, m_nLastNetState = -1;
	public final StringBuffer m_events = new StringBuffer(), m_recv = new StringBuffer();
	private int m_nSit, m_nPending;

	@Implementation
	protected static void __staticInitializer__() {
		// the native library is the core this shadow stands in for
	}

	@Implementation
	protected void setOsLangCode(int nLang) {
		m_nLang = nLang;
	}

	@Implementation
	protected void startC(int nWidth, int nHeight) {
		System.out.println("core: startC " + nWidth + "x" + nHeight + ", language kind " + m_nLang);
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}

	@Implementation
	protected void setPhoneNum(byte[] buf, int len) {
		m_sPhone = print("phone", buf, len);
	}

	@Implementation
	protected void setModel(byte[] buf, int len) {
		m_sModel = print("model", buf, len);
	}

	@Implementation
	protected void setOsVer(byte[] buf, int len) {
		m_sOsVer = print("OS", buf, len);
	}

	@Implementation
	protected void setRenteVoUUID(byte[] buf, int len) {
		m_sUUID = print("UUID", buf, len);
	}

	@Implementation
	protected void setRenteVoGUID(byte[] buf, int len) {
		m_sGUID = print("GUID", buf, len);
	}

	@Implementation
	protected void setRenteVoGID(int gid) {
		System.out.println("core: game id " + gid);
		m_nGid = gid;
	}

	@Implementation
	protected synchronized int runC(short[] buf, int bLoadEffect) {
		if (m_nSit == NetWork.NET_PARSE) {
			if (m_nPending > 0)
				System.out.println("core: parsed " + m_nPending + " packet(s)");
			m_nPending = 0;
			m_nSit = NetWork.NET_NONE;
		}
		Arrays.fill(buf, COLORS[m_nStep]);
		if (m_nTouchX >= 0) {
			for (int y = Math.max(0, m_nTouchY - 8); y < Math.min(m_nHeight, m_nTouchY + 8); y++)
				for (int x = Math.max(0, m_nTouchX - 8); x < Math.min(m_nWidth, m_nTouchX + 8); x++)
					buf[y * m_nWidth + x] = (short) 0xFFFF;
		}
		if (m_nFrames++ == 0)
			System.out.println("core: first frame drawn");
		return 3;
	}

	@Implementation
	protected int getGameState() {
		return STATES[m_nStep];
	}

	@Implementation
	protected synchronized int getNetWorkSit() {
		return m_nSit;
	}

	@Implementation
	protected void eventC(int type, int x, int y, int id) {
		System.out.println("core: eventC type " + type + " at " + x + "," + y + " pointer " + id);
		m_events.append(type).append(',').append(x).append(',').append(y).append(',').append(id).append(';');
		m_nTouchX = x;
		m_nTouchY = y;
		if (type == 1 && id == 0 && m_nStep < STATES.length - 1)
			step(++m_nStep);
	}

	private void step(int n) {
		System.out.println("core: game state " + STATES[n]);
		switch (n) {
		case 1:
			m_act.m_sound.loadEffSound(8);
			m_act.m_sound.StartSound(100, 1);
			break;
		case 2:
			m_act.m_sound.StartSound(0, 0);
			m_act.m_sound.StartVib(100);
			m_act.m_net.Net_Connect(NetWork.NET_CONN_TYPE_NOR, 2);
			break;
		case 3:
			m_act.CashPop(packet(3), ChargeBox.Price2[1]);
			GvUtils.setLocalPushNotification(m_act, 1, "Come back", "game", "Your energy is full.", null, 1);
			break;
		default:
			m_act.m_sound.StopSound(1);
			m_act.m_net.Net_DisConnect(NetWork.NET_CLOSE);
			m_act.m_net.Net_Connect(NetWork.NET_CONN_TYPE_NOR, 0);
			break;
		}
	}

	@Implementation
	protected synchronized void netState(int state, int arg) {
		System.out.println("core: netState " + state);
		m_nLastNetState = state;
		if (state == NetWork.NET_CONN_OK)
			m_act.m_net.Net_SendData(packet(2), 8);
		else if (state != NetWork.NET_PARSE)
			m_nSit = state;
	}

	@Implementation
	protected synchronized void netRecv(byte[] buf, int len, int count) {
		System.out.println("core: netRecv " + count + " packet(s), " + len + " bytes");
		m_recv.append(count).append('/').append(len).append(';');
		m_nPending += count;
		m_nPackets += count;
		m_nSit = NetWork.NET_PARSE;
	}

	/** A game packet: 2-byte big-endian length of the whole packet, then its command and body. */
	static byte[] packet(int cmd) {
		return new byte[]{0, 8, 0, (byte) cmd, 1, 2, 3, 4};
	}

	private static String print(String what, byte[] buf, int len) {
		String s = new String(buf, 0, len);
		System.out.println("core: " + what + " " + s);
		return s;
	}
}
