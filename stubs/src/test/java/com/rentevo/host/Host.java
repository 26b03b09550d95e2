/*
 * The host side of stubs/: starts the stand-in servers once, on loopback, where the JVM settings
 * of the pom (socksProxyHost/Port, http.proxyHost/Port, jdk.net.hosts.file) send the game's fixed
 * addresses, and gives MediaPlayer the media information a device would read from a sound file.
 */
package com.rentevo.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {
	interface Conn {
		void serve(Socket socket) throws IOException;
	}

	private static boolean m_bStarted;

	public static synchronized void setUp() throws IOException {
		if (!m_bStarted) {
			SocksStandIn.start(Integer.getInteger("socksProxyPort"));
			CheckerStandIn.start(Integer.getInteger("http.proxyPort"));
			m_bStarted = true;
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Lets the game's threads run for ms, running what they post to the main thread. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A loopback server socket on port (0: any free one) serving each connection on its own thread. */
	static ServerSocket serve(int port, final Conn conn) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					daemon(() -> {
						try (Socket s = socket) {
							conn.serve(s);
						} catch (IOException e) {
							// the peer went away
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
		return server;
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Little-endian fields, as the profile and push packets carry them. */
	static int le(InputStream in, int bytes) throws IOException {
		int v = 0;
		for (int i = 0; i < bytes; i++) {
			int b = in.read();
			if (b < 0)
				throw new IOException("closed");
			v |= b << (8 * i);
		}
		return v;
	}

	/** The n-th view of that type under root, depth first. */
	public static <T extends View> T find(ViewGroup root, Class<T> type, int n) {
		List<View> found = new ArrayList<>();
		collect(root, type, found);
		return type.cast(found.get(n));
	}

	private static void collect(ViewGroup root, Class<?> type, List<View> found) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof ViewGroup)
				collect((ViewGroup) child, type, found);
		}
	}
}
