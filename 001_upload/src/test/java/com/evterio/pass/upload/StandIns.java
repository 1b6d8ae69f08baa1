/*
 * Shared base for both upload test classes. It starts the local servers once per class and points
 * the library's detail and save addresses at the resources manager on port 8082. It gives each
 * test a fresh temporary folder and has helpers to build requests, write or serve files, fetch
 * URLs, hash content and assert results. Service URLs are static, so setting them in startStandIns
 * affects every later test in the same JVM.
 */
package com.evterio.pass.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.stubs.ResourcesManagerStub;
import com.evterio.pass.upload.stubs.Stubs;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** What the tests of both parts share: the stand-ins started, the library pointed at them, and checks. */
public abstract class StandIns {

	/**
	 * Host, port and path with no scheme. It replaces the ip placeholder in the library's URL
	 * templates and is also the url given to UploadOther and stream requests.
	 */
	static final String SERVICE = "127.0.0.1:8082/resourcesManager";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startStandIns() throws Exception {
		Stubs.start();
		// The ip token in each template is replaced, and the result is stored in a static field
		// that later uploads read.
		UploadContants.GETOSSDETAILURL = UploadContants.PUBLICDETAIL.replace("ip", SERVICE);
		UploadContants.SAVEFILEURL = UploadContants.PUBLICDSAVE.replace("ip", SERVICE);
	}

	/**
	 * Company evterio and user u1 are fixed, so keys and URLs start with evterio/<appCode>/u1/.
	 */
	protected static UploadRequest request(String appCode) {
		UploadRequest request = new UploadRequest();
		request.setAppCode(appCode);
		request.setCompanyId("evterio");
		request.setUserId("u1");
		return request;
	}

	protected static UploadOther other() {
		UploadOther other = new UploadOther();
		other.setUrl(SERVICE);
		return other;
	}

	/**
	 * Files land in the rule's folder, which JUnit removes after each test. A name containing a
	 * slash, such as "dir/1", writes into an existing subfolder.
	 */
	protected File file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	protected static String served(String content) throws Exception {
		return served(content, ".mp4");
	}

	/** puts a file in storage s1 of the storage stand-in and answers its address */
	protected static String served(String content, String suffix) throws Exception {
		// A random UUID keeps repeated runs from colliding. The suffix may be empty, giving a name
		// with no extension.
		String name = "src/" + UUID.randomUUID() + suffix;
		File file = new File(Stubs.DATA, "storage/s1/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// The URL mirrors the path under storage/s1, so the server on port 8093 can serve the file
		// just written.
		return "http://127.0.0.1:8093/storage/s1/" + name;
	}

	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body a single token. An empty body returns "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	protected static String md5(String content) throws Exception {
		// A sign of 1 keeps the digest positive. %032x left-pads with zeros, so a digest starting
		// with a zero byte still gives 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))));
	}

	protected static JSONObject lastRecord(String op) {
		// Records are scanned newest first. When none has the op, null comes back and a caller's
		// getString then throws NullPointerException.
		for (int i = ResourcesManagerStub.RECORDS.size() - 1; i >= 0; i--) {
			if (op.equals(ResourcesManagerStub.RECORDS.get(i).getString("op"))) {
				return ResourcesManagerStub.RECORDS.get(i);
			}
		}
		return null;
	}

	/** the url serves content, md5 and size are right, and the upload was saved under name */
	protected static void assertUploaded(UploadResponse response, String content, String name) throws Exception {
		assertEquals(content, get(response.getUrl()));
		// The MD5 is compared ignoring case, so the expected value passes in upper- or lower-case
		// hex.
		assertTrue(response.getMd5(), md5(content).equalsIgnoreCase(response.getMd5()));
		// Character count equals byte count only because all test content is ASCII.
		assertEquals(content.length(), response.getSize());
		JSONObject record = lastRecord("saveUpload");
		assertEquals(name, record.getString("name"));
		assertEquals(response.getUrl(), record.getString("url"));
	}

	/** checking a web address several times leaves no more files and sockets open than checking it once */
	protected static void assertCheckClosesConnections(UploadRequest request, String url) {
		// The first call runs before counting, so anything opened once and kept is already in the
		// baseline. The /proc/self/fd listing works only on Linux.
		request.checkParameter(url);
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++) {
			request.checkParameter(url);
		}
		assertTrue("connections left open", new File("/proc/self/fd").list().length <= open);
	}

	/**
	 * UploadException must be unchecked, since Runnable.run declares none. The code is matched as
	 * a prefix, so 10004 also accepts 100041. Any other exception propagates, and no exception
	 * fails with "expected" and the code.
	 */
	protected static UploadException assertRefused(String code, Runnable upload) {
		try {
			upload.run();
		} catch (UploadException e) {
			assertTrue(e.getMessage(), String.valueOf(e.getErrorCode()).startsWith(code));
			return e;
		}
		throw new AssertionError("expected " + code);
	}
}
