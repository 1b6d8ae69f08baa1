/*
 * Stores multipart upload posts as local files and serves them back on GET, checking the HMAC-SHA1
 * signature against configured settings.
 */
package com.evterio.pass.upload.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

/**
 * Stand-in for Tencent COS, JSON API v4: POST /files/v2/{appId}/{bucket}/{path} (multipart, op=upload,
 * fileContent) stores the file; GET on the same path serves it. The signature must name cos.appId and
 * cos.secretId and be signed with cos.secretKey; else, or for another op, a non-zero code and no data.
 */
public class CosStub implements Stubs.Handler {

	private static final File FILES = new File(Stubs.DATA, "cos");

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = Stubs.path(request, "/files/v2/");
		if ("GET".equals(request.getMethod())) {
			Stubs.sendFile(response, new File(FILES, path));
			return;
		}
		Map<String, FileItem> parts = Stubs.multipart(request);
		if (!signed(request.getHeader("Authorization"), path.split("/")[0])) {
			Stubs.sendJson(response, new JSONObject().put("code", -97).put("message", "ERROR_CMD_COS_SIGN_FAIL"));
		} else if (!parts.containsKey("op") || !"upload".equals(parts.get("op").getString()) || !parts.containsKey("fileContent")) {
			Stubs.sendJson(response, new JSONObject().put("code", -1).put("message", "ERROR_CMD_NOT_SUPPORTED"));
		} else {
			Stubs.store(new File(FILES, path), parts.get("fileContent").get(), false);
			String url = Stubs.url("cos", "files/v2/" + path);
			Stubs.sendJson(response, new JSONObject().put("code", 0).put("message", "SUCCESS").put("data",
					new JSONObject().put("access_url", url).put("source_url", url).put("resource_path", "/" + path).put("url", url)));
		}
	}

	/** Base64 of HMAC-SHA1(secretKey, text) followed by text "a=appId&k=secretId&…" */
	private boolean signed(String authorization, String appId) throws Exception {
		if (authorization == null) {
			return false;
		}
		byte[] sign = Base64.getDecoder().decode(authorization);
		if (sign.length <= 20) {
			return false;
		}
		byte[] text = Arrays.copyOfRange(sign, 20, sign.length);
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(text, StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			fields.put(field[0], field.length > 1 ? field[1] : "");
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(Stubs.SETTINGS.getProperty("cos.secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// Only a, k and the HMAC are checked; the expiry field e and the bucket field b are
		// ignored, unlike COS, which rejects an expired signature.
		return Stubs.SETTINGS.getProperty("cos.appId").equals(fields.get("a")) && appId.equals(fields.get("a"))
				&& Stubs.SETTINGS.getProperty("cos.secretId").equals(fields.get("k"))
				&& Arrays.equals(mac.doFinal(text), Arrays.copyOf(sign, 20));
	}
}
