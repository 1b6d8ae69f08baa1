/*
 * Serves object reads, single puts and multipart uploads from local files, and rejects writes
 * whose Authorization header lacks the configured access id.
 */
package com.evterio.pass.upload.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for Aliyun OSS, as the Aliyun client calls an IP endpoint (the object key is the whole path):
 * PUT object, POST ?uploads, PUT ?partNumber&uploadId, POST ?uploadId (complete), GET object.
 * Requests signed with another access id than oss.accessId get an XML error (403).
 */
public class OssStub implements Stubs.Handler {

	private static final File OBJECTS = new File(Stubs.DATA, "oss");

	private static final File PARTS = new File(Stubs.DATA, "oss-parts");

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String key = Stubs.path(request, "/");
		String method = request.getMethod();
		String query = request.getQueryString() == null ? "" : request.getQueryString();
		if ("GET".equals(method)) {
			Stubs.sendFile(response, new File(OBJECTS, key));
			return;
		}
		String authorization = request.getHeader("Authorization");
		// Only the access id prefix is compared and the signature after the colon is never
		// verified, unlike OSS, which answers SignatureDoesNotMatch.
		if (authorization == null || !authorization.startsWith("OSS " + Stubs.SETTINGS.getProperty("oss.accessId") + ":")) {
			xml(response, 403, "<Error><Code>InvalidAccessKeyId</Code><Message>The OSS Access Key Id you provided does not exist.</Message>"
					+ "<RequestId>0</RequestId><HostId>oss</HostId></Error>");
			return;
		}
		Matcher uploadId = Pattern.compile("uploadId=([^&]+)").matcher(query);
		Matcher partNumber = Pattern.compile("partNumber=(\\d+)").matcher(query);
		if ("POST".equals(method) && query.startsWith("uploads")) {
			String id = UUID.randomUUID().toString().replace("-", "");
			new File(PARTS, id).mkdirs();
			xml(response, 200, "<InitiateMultipartUploadResult><Bucket>b</Bucket><Key>" + key + "</Key><UploadId>" + id
					+ "</UploadId></InitiateMultipartUploadResult>");
		} else if ("PUT".equals(method) && partNumber.find() && uploadId.find()) {
			byte[] part = Stubs.body(request);
			Stubs.store(new File(new File(PARTS, uploadId.group(1)), partNumber.group(1)), part, false);
			sendETag(response, part);
		} else if ("POST".equals(method) && uploadId.find()) {
			complete(request, response, key, new File(PARTS, uploadId.group(1)));
		} else if ("PUT".equals(method)) {
			byte[] object = Stubs.body(request);
			Stubs.store(new File(OBJECTS, key), object, false);
			sendETag(response, object);
		} else {
			Stubs.send(response, 405, "text/plain", new byte[0]);
		}
	}

	/** joins the listed parts in order; ETag: MD5 of the parts' binary MD5s, "-", the count */
	private void complete(HttpServletRequest request, HttpServletResponse response, String key, File parts) throws Exception {
		Matcher listed = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(Stubs.body(request), StandardCharsets.UTF_8));
		ByteArrayOutputStream object = new ByteArrayOutputStream();
		ByteArrayOutputStream md5s = new ByteArrayOutputStream();
		int count = 0;
		while (listed.find()) {
			// Parts are found by number alone and the listed ETags are ignored, whereas OSS also
			// rejects a part whose ETag does not match.
			File part = new File(parts, listed.group(1));
			if (!part.isFile()) {
				xml(response, 400, "<Error><Code>InvalidPart</Code><Message>Part " + listed.group(1)
						+ " was not uploaded.</Message><RequestId>0</RequestId><HostId>oss</HostId></Error>");
				return;
			}
			byte[] bytes = Files.readAllBytes(part.toPath());
			object.write(bytes);
			md5s.write(MessageDigest.getInstance("MD5").digest(bytes));
			count++;
		}
		Stubs.store(new File(OBJECTS, key), object.toByteArray(), false);
		String eTag = Stubs.md5(md5s.toByteArray()) + "-" + count;
		xml(response, 200, "<CompleteMultipartUploadResult><Location>" + key + "</Location><Bucket>b</Bucket><Key>" + key
				+ "</Key><ETag>\"" + eTag + "\"</ETag></CompleteMultipartUploadResult>");
	}

	private void sendETag(HttpServletResponse response, byte[] stored) throws IOException {
		response.setHeader("ETag", "\"" + Stubs.md5(stored) + "\"");
		Stubs.send(response, 200, "text/plain", new byte[0]);
	}

	private void xml(HttpServletResponse response, int code, String xml) throws IOException {
		Stubs.send(response, code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
	}
}
