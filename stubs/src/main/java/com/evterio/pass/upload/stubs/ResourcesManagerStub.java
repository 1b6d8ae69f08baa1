package com.evterio.pass.upload.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Stand-in for the resources manager service:
 * POST /resourcesManager/{appCode}/0.9/{companyId}/{userId}/{kind}/api/{op}/ with op
 * getOssDetail (the app's storage settings from stubs.properties, accessId and accessKey 3DES-encrypted),
 * saveUpload and saveErroeUpload (keeps and prints the record), findurl (the url saved for an md5).
 */
public class ResourcesManagerStub implements Stubs.Handler {

	/** the 3DES key that the library's util.CodeUtil decrypts with */
	private static final String KEY = "evterio-pass-upload-3des";

	/** every record saved, in order: the posted fields plus appCode, companyId, userId, kind and op */
	public static final List<JSONObject> RECORDS = Collections.synchronizedList(new ArrayList<JSONObject>());

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] parts = request.getRequestURI().split("/");
		if (parts.length != 9 || !"resourcesManager".equals(parts[1])) {
			Stubs.send(response, 404, "text/plain", new byte[0]);
			return;
		}
		String appCode = parts[2];
		String op = parts[8];
		String body = new String(Stubs.body(request), StandardCharsets.UTF_8);
		if ("getOssDetail".equals(op)) {
			Stubs.sendJson(response, ossDetail(appCode));
		} else if ("saveUpload".equals(op) || "saveErroeUpload".equals(op)) {
			JSONObject record = new JSONObject(body).put("appCode", appCode).put("companyId", parts[4])
					.put("userId", parts[5]).put("kind", parts[6]).put("op", op);
			RECORDS.add(record);
			System.out.println(op + " " + record);
			Stubs.sendJson(response, new JSONObject().put("code", "0"));
		} else if ("findurl".equals(op)) {
			Stubs.sendJson(response, findUrl(new JSONObject(body).optString("md5")));
		} else {
			Stubs.send(response, 404, "text/plain", new byte[0]);
		}
	}

	private JSONObject ossDetail(String appCode) {
		String prefix = "app." + appCode + ".";
		JSONObject data = new JSONObject();
		for (String name : Stubs.SETTINGS.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				String field = name.substring(prefix.length());
				String value = Stubs.SETTINGS.getProperty(name);
				data.put(field, field.equals("accessId") || field.equals("accessKey") ? encrypt(value) : value);
			}
		}
		if (data.length() == 0) {
			return new JSONObject().put("code", "20001").put("message", "Application " + appCode + " does not exist");
		}
		return new JSONObject().put("code", "0").put("data", data);
	}

	private JSONObject findUrl(String md5) {
		synchronized (RECORDS) {
			for (int i = RECORDS.size() - 1; i >= 0; i--) {
				JSONObject record = RECORDS.get(i);
				if ("saveUpload".equals(record.getString("op")) && md5.equals(record.optString("md5"))) {
					return new JSONObject().put("code", "0").put("data", new JSONObject().put("url", record.getString("url")));
				}
			}
		}
		return new JSONObject().put("code", "20002").put("message", "No file with md5 " + md5);
	}

	private static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
