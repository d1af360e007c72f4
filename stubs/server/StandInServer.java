package com.belsanex.SurahAlBaqara.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the remote audio server and the Shoutcast-style live stream server that the
 * playlist's remote and live tracks point at. A small loopback HTTP server:
 * GET /NAME serves the file NAME of the folder with a Content-Type taken from its extension;
 * GET /live streams the first audio file of the folder (by name) in a loop, at its bitrate, until
 * the client closes; GET /7.html answers the Shoutcast v1 status page
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE,
 * with the listeners of /live counted here.
 * Run alone: java stubs/server/StandInServer.java [folder [port]] (defaults stubs/server/files, 8931).
 */
public final class StandInServer {

	/** Most /live listeners at once; more are answered 503. */
	public static final int MAX_LISTENERS = 32;

	private final File folder;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private volatile boolean running;

	private int current;
	private int peak;
	private final Set<String> unique = new HashSet<String>();

	public StandInServer(final File folder, final int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	public void start() {
		running = true;
		server.start();
	}

	public void stop() {
		running = false;
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try {
			final String name = exchange.getRequestURI().getPath().substring(1);
			if (name.equals("live")) {
				live(exchange);
			} else if (name.equals("7.html")) {
				send(exchange, 200, "text/html", status().getBytes(StandardCharsets.UTF_8));
			} else {
				final File file = new File(folder, name);
				if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(final HttpExchange exchange, final int code, final String type, final byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	/** The Shoutcast v1 status body. */
	synchronized String status() {
		final File file = liveFile();
		return "<html><body>" + current + "," + (running ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + ","
				+ unique.size() + "," + (file != null ? bitrate(file) : 0) + "," + (file != null ? file.getName() : "")
				+ "</body></html>";
	}

	private void live(final HttpExchange exchange) throws IOException {
		final File file = liveFile();
		synchronized (this) {
			if (file == null || current >= MAX_LISTENERS) {
				send(exchange, 503, "text/plain", "No stream".getBytes(StandardCharsets.UTF_8));
				return;
			}
			current++;
			peak = Math.max(peak, current);
			unique.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		}
		try {
			final byte[] data = Files.readAllBytes(file.toPath());
			final int kbps = bitrate(file);
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
			// This stub sends only icy-name. It ignores a client's Icy-MetaData request and never
			// sends icy-metaint, whereas a Shoutcast server then interleaves title metadata blocks
			// in the stream.
			exchange.getResponseHeaders().set("icy-name", file.getName());
			// This stub answers with an HTTP status line and, because the length is 0, chunked
			// encoding, whereas a Shoutcast v1 server answers ICY 200 OK followed by the raw
			// stream.
			exchange.sendResponseHeaders(200, 0);
			final OutputStream out = exchange.getResponseBody();
			// 1 KB at a time, paced to the bitrate (unpaced when it is not known)
			for (int offset = 0; running; ) {
				final int n = Math.min(1024, data.length - offset);
				out.write(data, offset, n);
				out.flush();
				offset = (offset + n) % data.length;
				if (kbps > 0) Thread.sleep(n * 8L / kbps);
			}
		} catch (IOException | InterruptedException e) {
			// the listener closed the connection or the server stops
		} finally {
			synchronized (this) {
				current--;
			}
		}
	}

	/** The looped file: the first audio file of the folder by name, or null. */
	private File liveFile() {
		final File[] files = folder.listFiles((dir, n) -> contentType(n).startsWith("audio/") && new File(dir, n).length() > 0);
		if (files == null || files.length == 0) return null;
		Arrays.sort(files);
		return files[0];
	}

	static String contentType(final String name) {
		final String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "ogg": return "audio/ogg";
		case "mp3": return "audio/mpeg";
		case "wav": return "audio/wav";
		case "m4a": return "audio/mp4";
		case "html": case "htm": return "text/html";
		case "txt": return "text/plain";
		default: return "application/octet-stream";
		}
	}

	/** kbit/s from an Ogg Vorbis (nominal bitrate) or WAV (byte rate) header; 0 otherwise. */
	static int bitrate(final File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			final byte[] head = new byte[512];
			in.readFully(head, 0, (int) Math.min(head.length, in.length()));
			if (head[0] == 'O' && head[1] == 'g' && head[2] == 'g' && head[3] == 'S') {
				// identification packet after the 27-byte page header and its segment table
				final int packet = 27 + (head[26] & 0xff);
				return littleEndian(head, packet + 20) / 1000;
			}
			if (head[0] == 'R' && head[8] == 'W' && head[9] == 'A' && head[10] == 'V') {
				return littleEndian(head, 28) * 8 / 1000;
			}
		} catch (IOException e) {
			// unknown
		}
		return 0;
	}

	private static int littleEndian(final byte[] b, final int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}

	public static void main(final String[] args) throws IOException {
		final File folder = new File(args.length > 0 ? args[0] : "stubs/server/files");
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 8931;
		final StandInServer server = new StandInServer(folder, port);
		server.start();
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + server.getPort() + "/ (live: /live, status: /7.html)");
	}
}
