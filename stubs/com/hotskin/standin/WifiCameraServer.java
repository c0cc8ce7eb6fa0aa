/*
 * Stand-in for the Wi-Fi skin camera that hot.com.hotskin.wireless.HotwirelessDevice talks to. It
 * listens on loopback on the camera's three ports:
 *   15006 handshake: sends the greeting in one write, reads "start", keeps the connection;
 *   8196  HTTP stream: answers 200, then sends JPEG frames back to back, one every 100 ms;
 *   15002 button: accepts and keeps the connection (nobody presses a button here, so it sends nothing).
 * The frame is <hotskin.camera.dir>/white.jpg (re-encoded as JPEG when it is another format); without
 * that file it is a black 640x480 JPEG encoded at start.
 * Run: java -cp target/classes com.hotskin.standin.WifiCameraServer [greeting]
 * and start the app with -Dhotskin.wireless.host=127.0.0.1. A greeting other than "hot!@#$%^" makes
 * the app see invalid hardware.
 */
package com.hotskin.standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class WifiCameraServer implements Closeable {
	public static final String GREETING = "hot!@#$%^";

	private interface Session {
		void run(Socket socket) throws Exception;
	}

	private final List<Closeable> open = new CopyOnWriteArrayList<>();
	private final String greeting;
	private final byte[] frame;

	/** Binds the three ports on loopback and serves until close(). */
	public static WifiCameraServer start(String greeting) throws IOException {
		return new WifiCameraServer(greeting);
	}

	private WifiCameraServer(String greeting) throws IOException {
		this.greeting = greeting;
		frame = loadFrame();
		try {
			listen(15006, this::handshake);
			listen(8196, this::stream);
			listen(15002, socket -> { });
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	private void listen(int port, Session session) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		open.add(server);
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					open.add(socket);
					daemon(() -> {
						try {
							session.run(socket);
						} catch (Exception e) {
							closeQuietly(socket);
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private void handshake(Socket socket) throws IOException {
		socket.getOutputStream().write(greeting.getBytes(StandardCharsets.US_ASCII));
		byte[] b = new byte[50];
		int n = socket.getInputStream().read(b);
		System.out.println("Wi-Fi camera stand-in: handshake got " + (n > 0 ? new String(b, 0, n, StandardCharsets.US_ASCII) : "nothing"));
	}

	private void stream(Socket socket) throws Exception {
		BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
		String line;
		while ((line = request.readLine()) != null && !line.isEmpty()) {
		}
		OutputStream out = socket.getOutputStream();
		out.write("HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		while (true) {
			out.write(frame);
			out.flush();
			Thread.sleep(100);
		}
	}

	private static byte[] loadFrame() throws IOException {
		String dir = System.getProperty("hotskin.camera.dir");
		File file = dir == null ? null : new File(dir, "white.jpg");
		if (file != null && file.isFile()) {
			byte[] b = Files.readAllBytes(file.toPath());
			if (b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) {
				return b;
			}
			BufferedImage picture = ImageIO.read(file);
			if (picture != null) {
				BufferedImage rgb = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgb.createGraphics().drawImage(picture, 0, 0, null);
				return jpeg(rgb);
			}
		}
		return jpeg(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
	}

	private static byte[] jpeg(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "wifi-camera-standin");
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void close() {
		for (Closeable c : open) {
			closeQuietly(c);
		}
		open.clear();
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : GREETING);
		System.out.println("Wi-Fi camera stand-in on 127.0.0.1 ports 15006, 8196, 15002; Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
