package com.evterio.pass.upload.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Stand-in for the storage service behind share and register. Storages are folders under data/storage,
 * by the storage ids in stubs.properties. POST /pss/share/ (JSON) copies sourceStorageId/sourceRelativePath
 * to storageId/relativePath; POST /pss/register/ records a file that stands at storageId/relativePath;
 * a missing file or storage gets a non-zero code. GET /storage/{storageId}/{path} serves files.
 */
public class StorageStub implements Stubs.Handler {

	private static final File STORAGES = new File(Stubs.DATA, "storage");

	/** every file registered, as storageId/relativePath */
	public static final List<String> REGISTERED = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = request.getRequestURI();
		if ("GET".equals(request.getMethod()) && path.startsWith("/storage/")) {
			Stubs.sendFile(response, new File(STORAGES, Stubs.path(request, "/storage/")));
			return;
		}
		JSONObject json = new JSONObject(new String(Stubs.body(request), StandardCharsets.UTF_8));
		File target = file(json.optString("storageId"), json.optString("relativePath"));
		if ("/pss/share/".equals(path)) {
			File source = file(json.optString("sourceStorageId"), json.optString("sourceRelativePath"));
			if (source == null || target == null || !source.isFile()) {
				Stubs.sendJson(response, new JSONObject().put("code", "1").put("message", "source file does not exist"));
				return;
			}
			target.getParentFile().mkdirs();
			Files.copy(source.toPath(), target.toPath());
		} else if ("/pss/register/".equals(path)) {
			if (target == null || !target.isFile()) {
				Stubs.sendJson(response, new JSONObject().put("code", "1").put("message", "file does not exist"));
				return;
			}
			REGISTERED.add(json.getString("storageId") + "/" + json.getString("relativePath").replace('\\', '/'));
		} else {
			Stubs.send(response, 404, "text/plain", new byte[0]);
			return;
		}
		Stubs.sendJson(response, new JSONObject().put("code", "0").put("message", "SUCCESS"));
	}

	/** the file of a storage, or null for a storage that does not exist */
	private static File file(String storageId, String relativePath) {
		if (!Arrays.asList(Stubs.SETTINGS.getProperty("storages").split(",")).contains(storageId)) {
			return null;
		}
		return new File(new File(STORAGES, storageId), relativePath.replace('\\', '/'));
	}
}
