/*
 * Stand-in of the game server (stubs/): echoes each framed packet (2-byte big-endian length of the
 * whole packet) back whole, and counts them.
 */
package com.rentevo.host;

import java.io.DataInputStream;
import java.io.OutputStream;

public class GameServerStandIn {
	public static volatile int m_nEchoed;

	static int start() throws java.io.IOException {
		return Host.serve(0, socket -> {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				int len = in.readUnsignedShort();
				if (len < 2)
					return;
				byte[] packet = new byte[len];
				packet[0] = (byte) (len >> 8);
				packet[1] = (byte) len;
				in.readFully(packet, 2, len - 2);
				System.out.println("[game server stand-in] echo " + len + " bytes");
				out.write(packet);
				out.flush();
				m_nEchoed++;
			}
		}).getLocalPort();
	}
}
