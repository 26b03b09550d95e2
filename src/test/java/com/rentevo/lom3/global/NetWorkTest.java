/*
 * Drives the game's NetWork inside a whole launch built by Game, both against its own configured
 * sites and against raw bytes from a loopback ServerSocket that connect() points site 1 at. Each
 * test reads the outcome from the core shadow: m_recv records what each read handed over, and
 * m_nLastNetState holds the last state reported.
 */
package com.rentevo.lom3.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentevo.host.Host;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
	private Game m_game;
	private NetWork m_net;
	private ServerSocket m_server;

	@Before
	public void setUp() throws Exception {
		m_game = new Game();
		m_net = m_game.act.m_net;
		// Port 0 takes any free port, and a backlog of one suffices because each connect() accepts
		// its client before the next one starts.
		m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	@After
	public void tearDown() throws Exception {
		m_server.close();
		m_game.close();
	}

	@Test
	public void gameServerExchangeReachesTheCore() {
		m_net.Net_Connect(NetWork.NET_CONN_TYPE_NOR, 2);
		Game.until(() -> m_game.core.m_recv.length() > 0);
		assertEquals("1/8;", m_game.core.m_recv.toString());
		assertTrue(m_net.isConn());
		m_net.Net_DisConnect(NetWork.NET_CLOSE);
		assertEquals(NetWork.NET_CLOSE, m_game.core.m_nLastNetState);
		assertFalse(m_net.isConn());
	}

	@Test
	public void theLicenceSiteIsRefused() {
		m_net.Net_Connect(NetWork.NET_CONN_TYPE_NOR, 0);
		Game.until(() -> m_game.core.m_nLastNetState == NetWork.NET_ERROR);
		assertFalse(m_net.isConn());
	}

	@Test
	public void packetsAreSplitByTheirLengthAcrossReads() throws Exception {
		OutputStream out = connect();
		// Each length is two big-endian bytes that count themselves: packets of 4 and 6 bytes,
		// then 3 bytes of a 5-byte one. So the core gets "2/10;" and the partial packet waits for
		// the rest.
		out.write(new byte[]{0, 4, 1, 1, 0, 6, 2, 2, 2, 2, 0, 5, 3});
		expectRecv("2/10;");
		out.write(new byte[]{3, 3});
		expectRecv("2/10;1/5;");
		// The lone high length byte, followed by a pause, checks that a length split across two
		// reads is joined into 6.
		out.write(new byte[]{0});
		Host.settle(100);
		out.write(new byte[]{6, 4, 4, 4, 4});
		expectRecv("2/10;1/5;1/6;");
	}

	@Test
	public void aBadLengthDropsTheLink() throws Exception {
		// A length of 3, and after a fresh connect one of 0x0801, each end in NET_ERROR with
		// nothing recorded in m_recv.
		connect().write(new byte[]{0, 3, 9, 9});
		Game.until(() -> m_game.core.m_nLastNetState == NetWork.NET_ERROR);
		assertFalse(m_net.isConn());
		connect().write(new byte[]{0x08, 0x01, 9, 9});
		Game.until(() -> m_game.core.m_nLastNetState == NetWork.NET_ERROR);
		assertEquals("", m_game.core.m_recv.toString());
	}

	@Test
	public void aCloseWhileReadingReportsOnlyTheClose() throws Exception {
		connect();
		// the read the close ends reports after the close itself
		synchronized (m_game.core) {
			m_net.Net_DisConnect(NetWork.NET_CLOSE);
		}
		Host.settle(200);
		assertEquals(NetWork.NET_CLOSE, m_game.core.m_nLastNetState);
	}

	/** Site 1 at the address got from getIpAddr: this test's own server. */
	private OutputStream connect() throws Exception {
		// getIpAddr gets the address padded with spaces along with its byte length; the connection
		// that follows on that address shows the padding is accepted.
		byte[] ip = " 127.0.0.1 ".getBytes();
		m_net.getIpAddr(ip, ip.length, m_server.getLocalPort());
		m_net.Net_Connect(NetWork.NET_CONN_TYPE_NOR, 1);
		Socket socket = m_server.accept();
		Game.until(() -> m_net.isConn());
		return socket.getOutputStream();
	}

	/** What the core got so far; the frame loop's part, letting NetWork read again, is done here. */
	private void expectRecv(String recv) {
		Game.until(() -> m_game.core.m_recv.toString().equals(recv));
		m_game.act.m_view.getThread().NETWORK_SIT = NetWork.NET_NONE;
	}
}
