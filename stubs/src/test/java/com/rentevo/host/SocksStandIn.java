/*
 * Stand-in of the network between the game and its fixed server addresses (stubs/): a SOCKS 5
 * proxy on loopback (socksProxyHost/Port) that joins each connection to the stand-in server of
 * the port asked for: 32014 and 32314 the auth server, 33444 the push server, any other the game
 * server; an address on this machine (the licence server's, by stubs/hosts) is joined as it is.
 * No connection leaves this machine.
 */
package com.rentevo.host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocksStandIn {
	static int m_nGame, m_nAuth, m_nAuthBase64, m_nC2dm;

	static void start(int port) throws IOException {
		m_nGame = GameServerStandIn.start();
		m_nAuth = AuthServerStandIn.start(false);
		m_nAuthBase64 = AuthServerStandIn.start(true);
		m_nC2dm = C2dmServerStandIn.start();
		Host.serve(port, SocksStandIn::relay);
	}

	static int route(int port) {
		switch (port) {
		case 32014:
			return m_nAuth;
		case 32314:
			return m_nAuthBase64;
		case 33444:
			return m_nC2dm;
		default:
			return m_nGame;
		}
	}

	private static void relay(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		if (in.read() != 5)
			return;
		in.readFully(new byte[in.read()]);
		out.write(new byte[]{5, 0});
		byte[] req = new byte[4];
		in.readFully(req);
		byte[] addr = new byte[req[3] == 1 ? 4 : req[3] == 4 ? 16 : in.read()];
		in.readFully(addr);
		int port = in.readUnsignedShort();
		Socket target;
		try {
			// an address on this machine is joined as it is, any other by its port
			target = addr.length == 4 && addr[0] == 127 ? new Socket(InetAddress.getByAddress(addr), port)
					: new Socket(InetAddress.getLoopbackAddress(), route(port));
		} catch (IOException e) {
			out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0}); // connection refused
			return;
		}
		try (Socket t = target) {
			out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			final InputStream from = target.getInputStream();
			final OutputStream to = out;
			Host.daemon(() -> pipe(from, to));
			pipe(in, target.getOutputStream());
		}
	}

	/** Copies until in ends, then closes out, so that the other side sees the close too. */
	private static void pipe(InputStream in, OutputStream out) {
		byte[] buf = new byte[4096];
		try (OutputStream o = out) {
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// either side closed
		}
	}
}
