package com.evterio.pass.upload.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONObject;

/**
 * Starts the stand-ins for the servers the library talks to, each a small server on this machine:
 * the resources manager, Aliyun OSS, OnAir, Tencent COS v4 and the storage service (share, register).
 * Their ports, apps, credentials and data folder come from stubs.properties.
 * Run with: mvn -q -pl stubs compile exec:java; tests call start().
 */
public class Stubs {

	public static final Properties SETTINGS = load();

	/** the folder that the stand-ins store their files in */
	public static final File DATA = new File(SETTINGS.getProperty("data"));

	private static boolean started;

	/** what a stand-in does with a request */
	interface Handler {
		void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
	}

	public static synchronized void start() throws Exception {
		if (!started) {
			serve("resourcesManager", new ResourcesManagerStub());
			serve("oss", new OssStub());
			serve("onair", new OnairStub());
			serve("cos", new CosStub());
			serve("storage", new StorageStub());
			started = true;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-ins started on " + SETTINGS.getProperty("host") + ", data in " + DATA.getAbsolutePath());
	}

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = Stubs.class.getResourceAsStream("/stubs.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}

	private static void serve(String name, Handler handler) throws Exception {
		Server server = new Server(new InetSocketAddress(SETTINGS.getProperty("host"), port(name)));
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException {
				base.setHandled(true);
				try {
					handler.handle(request, response);
				} catch (Exception e) {
					send(response, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
	}

	static int port(String name) {
		return Integer.parseInt(SETTINGS.getProperty("port." + name));
	}

	/** the address under which the named stand-in serves path */
	static String url(String name, String path) {
		return "http://" + SETTINGS.getProperty("host") + ":" + port(name) + "/" + path;
	}

	/** the request path after prefix, decoded, with \ read as / */
	static String path(HttpServletRequest request, String prefix) {
		return URI.create(request.getRequestURI()).getPath().substring(prefix.length()).replace('\\', '/');
	}

	static byte[] body(HttpServletRequest request) throws IOException {
		try (InputStream in = request.getInputStream()) {
			return IOUtils.toByteArray(in);
		}
	}

	static void send(HttpServletResponse response, int code, String type, byte[] bytes) throws IOException {
		response.setStatus(code);
		response.setContentType(type);
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

	static void sendJson(HttpServletResponse response, JSONObject json) throws IOException {
		send(response, 200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET: the file's bytes, or 404 */
	static void sendFile(HttpServletResponse response, File file) throws IOException {
		if (file.isFile()) {
			send(response, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else {
			send(response, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void store(File file, byte[] bytes, boolean append) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes, StandardOpenOption.CREATE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
	}

	/** a multipart/form-data body, by field name */
	static Map<String, FileItem> multipart(HttpServletRequest request) throws Exception {
		Map<String, FileItem> items = new HashMap<String, FileItem>();
		for (Map.Entry<String, List<FileItem>> item : new ServletFileUpload(new DiskFileItemFactory()).parseParameterMap(request).entrySet()) {
			items.put(item.getKey(), item.getValue().get(0));
		}
		return items;
	}

	static String md5(byte[] bytes) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
