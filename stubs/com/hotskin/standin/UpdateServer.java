/*
 * Stand-in for the app's update server (update.example), which cannot be had. Plain HTTP on
 * loopback, answering what HomeActivity's update check reads:
 *   /hot/hotskinversion.v      {"code": "<app version>", "update": "http://127.0.0.1:<port>/hotskin.apk"}
 *   /hot/ds02/ds02_fireware.v  {"code": "<firmware version>", "update": "http://127.0.0.1:<port>/ds02_fireware.img"}
 *   /<name>                    the file <folder>/<name>, with Content-Length (404 when it is missing)
 * Run: java -cp target/classes com.hotskin.standin.UpdateServer <folder> <app version> <firmware version> [port]
 * and start the app with -Dhotskin.update.url=http://127.0.0.1:<port>.
 */
package com.hotskin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
	private final HttpServer server;
	private final File dir;
	private final String appVersion;
	private final String fwVersion;

	/** Serves on the given loopback port (0 takes a free one) until stop(). */
	public static UpdateServer start(int port, File dir, String appVersion, String fwVersion) throws IOException {
		return new UpdateServer(port, dir, appVersion, fwVersion);
	}

	private UpdateServer(int port, File dir, String appVersion, String fwVersion) throws IOException {
		this.dir = dir;
		this.appVersion = appVersion;
		this.fwVersion = fwVersion;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** The base URL to give the app as hotskin.update.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try (OutputStream out = exchange.getResponseBody()) {
			if (path.equals("/hot/hotskinversion.v") || path.equals("/hot/ds02/ds02_fireware.v")) {
				boolean app = path.equals("/hot/hotskinversion.v");
				byte[] body = ("{\"code\": \"" + (app ? appVersion : fwVersion) + "\", \"update\": \"" + url()
						+ (app ? "/hotskin.apk" : "/ds02_fireware.img") + "\"}\n").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				out.write(body);
				return;
			}
			File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			Files.copy(file.toPath(), out);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: UpdateServer <folder> <app version> <firmware version> [port]");
			System.exit(2);
		}
		UpdateServer s = start(args.length > 3 ? Integer.parseInt(args[3]) : 0, new File(args[0]), args[1], args[2]);
		System.out.println("Update server stand-in at " + s.url() + " (run the app with -Dhotskin.update.url=" + s.url() + "); Ctrl-C stops it");
	}
}
