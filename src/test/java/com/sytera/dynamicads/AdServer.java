/*
 * Tests fill the files map with paths and bodies, then fetch them through url(), which builds a
 * loopback address from the bound port. Every request, found or not, raises the counter, so tests
 * can assert how many downloads happened.
 */
package com.sytera.dynamicads;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** A test's own HTTP server on 127.0.0.1: serves the files put in it and counts the requests. */
public class AdServer {

	public final Map<String, byte[]> files = new HashMap<>();
	public final AtomicInteger requests = new AtomicInteger();
	public final HttpServer http;

	public AdServer() throws IOException {
		// Port 0 asks the system for any free port, so url must read the real one back from
		// getAddress.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A missing path answers 404 with length -1, which means no body is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	public void putImage(String path, int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a blank bitmap of the given size as PNG, so tests can check the decoded width
		// and height.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		files.put(path, png.toByteArray());
	}

}
