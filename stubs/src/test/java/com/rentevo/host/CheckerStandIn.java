/*
 * Stand-in of the cheat-tool checker (stubs/), an HTTP server on loopback that the game's
 * checker.example URLs reach through http.proxyHost/Port. The list is read from m_list (one
 * package name a line): getTime.php gives a marker that changes with the list, ?key= gives the list
 * as <item> entries with <jhs>, the MD5 of the items joined with ';'. Without the file it answers 404.
 */
package com.rentevo.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckerStandIn {
	public static volatile File m_list = new File("stubs/checker-list.txt");

	static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File list = m_list;
			if (!list.exists()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String items = String.join(";", Files.readAllLines(list.toPath())).trim();
			String body = md5(items);
			if (!exchange.getRequestURI().getPath().endsWith("getTime.php")) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
				for (String item : items.split(";"))
					xml.append("<item>").append(item).append("</item>");
				body = xml.append("<jhs>").append(body).append("</jhs></list>").toString();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
