package com.evterio.pass.upload.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

/**
 * Stand-in for the OnAir media server: POST /api/v1/ (form: appCode, companyId, userId, fileName,
 * fileLength) gives a token, the same for the same fields; /api/v2/ (token) answers finishLength, the
 * bytes held so far; /api/v3/ (multipart: token, fileName, file) appends the bytes and answers the url;
 * GET /files/{token}/{name} serves the file.
 */
public class OnairStub implements Stubs.Handler {

	private static final File FILES = new File(Stubs.DATA, "onair");

	/** the file name of each token given */
	private final Map<String, String> names = new ConcurrentHashMap<String, String>();

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = request.getRequestURI();
		if ("GET".equals(request.getMethod()) && path.startsWith("/files/")) {
			String token = Stubs.path(request, "/files/").split("/")[0];
			Stubs.sendFile(response, new File(FILES, token));
		} else if ("/api/v1/".equals(path)) {
			String fileName = request.getParameter("fileName");
			if (fileName == null || request.getParameter("fileLength") == null) {
				Stubs.sendJson(response, new JSONObject().put("status", "1").put("message", "fileName and fileLength are required"));
				return;
			}
			String token = Stubs.md5((request.getParameter("appCode") + "|" + request.getParameter("companyId") + "|"
					+ request.getParameter("userId") + "|" + fileName + "|" + request.getParameter("fileLength")).getBytes(StandardCharsets.UTF_8));
			names.put(token, fileName);
			Stubs.sendJson(response, answer(new JSONObject().put("token", token)));
		} else if ("/api/v2/".equals(path)) {
			String token = request.getParameter("token");
			Stubs.sendJson(response, !names.containsKey(token) ? unknown()
					: answer(new JSONObject().put("finishLength", new File(FILES, token).length())));
		} else if ("/api/v3/".equals(path)) {
			Map<String, FileItem> parts = Stubs.multipart(request);
			String token = parts.containsKey("token") ? parts.get("token").getString() : null;
			if (!names.containsKey(token) || !parts.containsKey("file")) {
				Stubs.sendJson(response, unknown());
				return;
			}
			Stubs.store(new File(FILES, token), parts.get("file").get(), true);
			String name = parts.containsKey("fileName") ? parts.get("fileName").getString("UTF-8") : names.get(token);
			Stubs.sendJson(response, answer(new JSONObject().put("url", Stubs.url("onair", "files/" + token + "/" + name))));
		} else {
			Stubs.send(response, 404, "text/plain", new byte[0]);
		}
	}

	private static JSONObject answer(JSONObject data) {
		return new JSONObject().put("status", "0").put("data", data);
	}

	private static JSONObject unknown() {
		return new JSONObject().put("status", "1").put("message", "unknown token or no file");
	}
}
