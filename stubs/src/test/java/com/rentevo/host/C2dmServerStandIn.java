/*
 * Stand-in of the push (C2DM) server on port 33444 (stubs/): keeps each device's registration id
 * from CS_REGISTER_AD, drops it on CS_UNREGISTER_AD, and acknowledges either with ack 1.
 */
package com.rentevo.host;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class C2dmServerStandIn {
	/** Registration ids by device id. */
	public static final Map<String, String> m_regIds = new ConcurrentHashMap<>();
	/** Closes each connection without an answer, as a failing server does. */
	public static volatile boolean m_bNoReply;

	static int start() throws IOException {
		return Host.serve(0, socket -> {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Host.le(in, 4); // 0xff, length, 0
			int cmd = Host.le(in, 2);
			Host.le(in, 2); // field count
			text(in); // phone number
			String device = text(in);
			if (cmd == 7004) { // CS_REGISTER_AD
				text(in); // MAC address
				m_regIds.put(device, text(in));
			} else if (cmd == 7010) { // CS_UNREGISTER_AD
				m_regIds.remove(device);
			} else {
				return;
			}
			System.out.println("[push server stand-in] " + (cmd == 7004 ? "register " : "unregister ") + device);
			if (m_bNoReply)
				return;
			socket.getOutputStream().write(new byte[]{(byte) (cmd + 1), (byte) ((cmd + 1) >> 8), 1, 0});
		}).getLocalPort();
	}

	private static String text(DataInputStream in) throws IOException {
		byte[] b = new byte[Host.le(in, 2)];
		in.readFully(b);
		return new String(b);
	}
}
