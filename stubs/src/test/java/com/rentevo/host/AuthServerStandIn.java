/*
 * Stand-in of the auth server (stubs/), on the ports 32014 (plain) and 32314 (body in Base64). It
 * keeps each profile and SMS consent by phone number and answers AU_SC_APP_AUTH_V9 with ack 1 and
 * whether that number agreed to SMS; a game id in m_blocked gets ack -50 instead, and the exception
 * message that follows carries its force_kill. AU_CS_SMS_AGREE is stored and acknowledged.
 */
package com.rentevo.host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServerStandIn {
	public static final Map<String, byte[]> m_profiles = new ConcurrentHashMap<>();
	public static final Set<String> m_smsAgreed = ConcurrentHashMap.newKeySet();
	/** Blocked game ids and the force_kill each one's exception message carries. */
	public static final Map<Integer, Integer> m_blocked = new ConcurrentHashMap<>();
	public static String m_sBlockMessage = "점검 중입니다.";
	/** Sends each reply in two segments a moment apart, as a slow link delivers it. */
	public static volatile boolean m_bSlowLink;

	static int start(final boolean bBase64) throws IOException {
		return Host.serve(0, socket -> {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int blockedGid = 0;
			while (true) {
				byte[] data = new byte[Host.le(in, 2) - 2];
				in.readFully(data);
				int cmd = (data[0] & 0xff) | (data[1] & 0xff) << 8;
				byte[] body = Arrays.copyOfRange(data, 2, data.length);
				if (bBase64)
					body = Base64.getMimeDecoder().decode(body);
				if (cmd == 276) { // AU_CS_APP_AUTH_V9
					int gid = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
					String phone = text(body, 4, 64);
					System.out.println("[auth server stand-in] profile of " + phone + ", game " + gid + (bBase64 ? ", Base64" : ""));
					if (m_blocked.containsKey(gid)) {
						blockedGid = gid;
						reply(out, 277, -50, 0, new byte[0]);
					} else {
						m_profiles.put(phone, body);
						reply(out, 277, 1, m_smsAgreed.contains(phone) ? 1 : 0, new byte[0]);
					}
				} else if (cmd == 512) { // AU_CS_SMS_AGREE
					String phone = text(body, 0, 12);
					System.out.println("[auth server stand-in] SMS consent of " + phone);
					m_smsAgreed.add(phone);
					reply(out, 513, 1, 0, new byte[0]);
				} else if (cmd == 1280) { // AU_CS_GET_EXCEPTION_MESSAGE
					reply(out, 1281, 1, m_blocked.get(blockedGid), Arrays.copyOf(m_sBlockMessage.getBytes("UTF-8"), 500));
				} else {
					return;
				}
			}
		}).getLocalPort();
	}

	private static String text(byte[] body, int off, int len) {
		return new String(body, off, len).trim();
	}

	/** length, command (little-endian), ack, one more byte, then the rest */
	private static void reply(OutputStream out, int cmd, int ack, int b3, byte[] rest) throws IOException {
		int len = 6 + rest.length;
		byte[] packet = Arrays.copyOf(new byte[]{(byte) len, (byte) (len >> 8), (byte) cmd, (byte) (cmd >> 8), (byte) ack, (byte) b3}, len);
		System.arraycopy(rest, 0, packet, 6, rest.length);
		if (m_bSlowLink) {
			out.write(packet, 0, 4);
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			out.write(packet, 4, len - 4);
		} else
			out.write(packet);
		out.flush();
	}
}
