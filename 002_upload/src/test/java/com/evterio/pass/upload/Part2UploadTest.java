/*
 * Extends the end-to-end upload tests to the COS route (tencentapp) and the main.Upload facade. It
 * also covers resuming an OnAir upload, sharing and registering stored files, OnAir part merging,
 * looking up a URL by MD5, and MergeFile. It uses the same local servers, helpers and record
 * checks that StandIns provides. Most scenarios are run through both service.Upload and MAIN,
 * expecting the same outcome from each.
 */
package com.evterio.pass.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadShareRequest;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.Upload;
import com.evterio.pass.upload.service.UploadPart;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.service.impl.UploadAliServiceImpl;
import com.evterio.pass.upload.service.impl.UploadPartAliServiceImpl;
import com.evterio.pass.upload.service.impl.UploadTencentServiceImpl;
import com.evterio.pass.upload.stubs.StorageStub;
import com.evterio.pass.upload.stubs.Stubs;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.MergeFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;

/** What part 2 offers, through service.Upload, main.Upload, service.UploadPart and the utilities, against the stand-ins. */
public class Part2UploadTest extends StandIns {

	static final com.evterio.pass.upload.main.Upload MAIN = com.evterio.pass.upload.main.Upload.getInstance();

	@Test
	public void uploadsLocalFileToOssOnairAndCos() throws Exception {
		assertUploaded(Upload.getInstance().upload(file("a.flv", "to oss"), request("aliapp"), other()), "to oss", "a.flv");
		assertUploaded(MAIN.upload(file("o.mp4", "to onair"), request("onairapp")), "to onair", "o.mp4");
		UploadResponse cos = Upload.getInstance().upload(file("t.mp4", "to cos"), request("tencentapp"));
		assertUploaded(cos, "to cos", "t.mp4");
		// The part after the COS address path is again the evterio/tencentapp/u1 key prefix.
		assertTrue(cos.getUrl().startsWith("http://127.0.0.1:8092/files/v2/1250000000/media/evterio/tencentapp/u1/"));
		assertUploaded(Upload.getInstance().upload(file("README", "no extension"), request("aliapp")), "no extension", "README");
	}

	@Test
	public void answersBucketAddressWithoutDomain() throws Exception {
		Map<String, Object> ossMap = UploadPublicService.getInstance().getOssDetail(request("aliapp"));
		ossMap.remove("domain");
		// Unlike the other test class, httpMode is left as given and UploadOther is empty. The URL
		// is still expected to start with the media. host on the endpoint.
		String url = UploadAliServiceImpl.getInstance().upload(request("aliapp"), ossMap, new UploadOther(), file("d.flv", "no domain")).getUrl();
		assertTrue(url, url.startsWith("http://media.127.0.0.1:8090/evterio/aliapp/u1/"));
		assertEquals("no domain", get(url.replace("media.", "")));

		// isComplete 0 means the second part's upload call itself returns the finished URL, which
		// the loop keeps.
		UploadPartRequest part = partRequest("aliapp", 0);
		for (int number = 1; number <= 2; number++) {
			part.setPartNumber(number);
			url = UploadPartAliServiceImpl.getInstance().upload(part, ossMap, new UploadOther(), file("p" + number, "part" + number + ";")).getUrl();
		}
		assertTrue(url, url.startsWith("http://media.127.0.0.1:8090/evterio/aliapp/u1/"));
		assertEquals("part1;part2;", get(url.replace("media.", "")));
	}

	@Test
	public void resumesOnairUploadFromFinishLength() throws Exception {
		// The random name gives a fresh token, so no bytes from an earlier run are already held
		// under it. The whole file is 22 bytes: 14 held and 8 new.
		File whole = file(UUID.randomUUID() + ".mp4", "held by onair|sent now");
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("appCode", "onairapp");
		fields.put("companyId", "evterio");
		fields.put("userId", "u1");
		fields.put("fileName", whole.getName());
		fields.put("fileLength", String.valueOf(whole.length()));
		// The token is requested with the same five fields an upload of this file would send.
		// OnairStub derives the token from those fields, so the later upload gets this same token.
		String token = new JSONObject(HttpUtil.post(fields, "http://127.0.0.1:8091/api/v1/")).getJSONObject("data").getString("token");
		MultipartEntity held = new MultipartEntity();
		held.addPart("token", new StringBody(token));
		held.addPart("file", new FileBody(file("held", "held by onair|")));
		// The first 14 bytes are posted ahead of time. Because /api/v3/ appends, resending the
		// whole file would store "held by onair|" twice and fail the content check. Only the
		// remaining 8 bytes from finishLength 14 may be sent.
		HttpUtil.postFile("http://127.0.0.1:8091/api/v3/", held, "");

		assertUploaded(MAIN.upload(whole, request("onairapp"), other()), "held by onair|sent now", whole.getName());
	}

	@Test
	public void uploadsFromWebAddress() throws Exception {
		String source = served("web to oss");
		String name = source.substring(source.lastIndexOf('/') + 1);
		assertUploaded(MAIN.upload(source, request("aliapp"), other()), "web to oss", name);
		source = served("web to onair");
		assertUploaded(Upload.getInstance().upload(source, request("onairapp"), other()), "web to onair", source.substring(source.lastIndexOf('/') + 1));
		// The count is taken just before the onairapp upload from an extension-less address, to
		// show its downloaded copy is removed.
		int files = new File("").getAbsoluteFile().list().length;
		source = served("no extension", "");
		assertUploaded(MAIN.upload(source, request("onairapp")), "no extension", source.substring(source.lastIndexOf('/') + 1));
		assertEquals("the downloaded copy is deleted", files, new File("").getAbsoluteFile().list().length);
		source = served("web to cos");
		assertUploaded(MAIN.upload(source, request("tencentapp")), "web to cos", source.substring(source.lastIndexOf('/') + 1));
		assertCheckClosesConnections(request("aliapp"), source);
	}

	@Test
	public void uploadsInputStream() throws Exception {
		UploadStreamRequest stream = new UploadStreamRequest();
		stream.setInputStream(new ByteArrayInputStream("a stream".getBytes(StandardCharsets.UTF_8)));
		// 8 is the byte length of "a stream".
		stream.setSize(8);
		stream.setName("s");
		stream.setSuffix("flv");
		stream.setUrl(SERVICE);
		assertUploaded(Upload.getInstance().upload(request("aliapp"), stream), "a stream", "s.flv");
		// The first stream has been read to its end, so the reused request needs a new stream with
		// the same 8-byte length.
		stream.setInputStream(new ByteArrayInputStream("b stream".getBytes(StandardCharsets.UTF_8)));
		assertUploaded(MAIN.upload(request("aliapp"), stream), "b stream", "s.flv");
	}

	static UploadShareRequest shareRequest(String type, String storageId, String relativePath) {
		UploadShareRequest share = new UploadShareRequest();
		share.setType(type);
		share.setName("shared clip");
		share.setStorageId(storageId);
		share.setRelativePath(relativePath);
		return share;
	}

	@Test
	public void sharesStoredFile() throws Exception {
		String source = served("shared bytes");
		// The relative path is what follows /s1/ in the served URL, for example src/<uuid>.mp4.
		String path = source.substring(source.indexOf("/s1/") + 4);
		UploadRequest files = request("files");
		UploadResponse shared = Upload.getInstance().upload(files, shareRequest("share", "s1", path), other());
		assertEquals("shared bytes", get(shared.getUrl()));
		// A shared file is expected as a copy in storage s2 under shared/files_share/, not at its
		// source address.
		assertTrue(shared.getUrl().startsWith("http://127.0.0.1:8093/storage/s2/shared/files_share/"));
		assertEquals(shared.getUrl(), lastRecord("saveUpload").getString("url"));
		shared = MAIN.upload(files, shareRequest("share", "s1", path), other());
		assertEquals("shared bytes", get(shared.getUrl()));
		assertRefused("10006", () -> MAIN.upload(request("files"), shareRequest("share", "s1", "src/none.mp4"), other()));
		// A failed share is recorded with the app code and type joined, as files_share.
		assertEquals("files_share", lastRecord("saveErroeUpload").getString("appCode"));
	}

	@Test
	public void registersStoredFile() throws Exception {
		for (int i = 0; i < 2; i++) {
			String name = UUID.randomUUID() + ".mp4";
			String relativePath = "registered/files/evterio/files/u1/" + name;
			// The file sits in storage s3 under the company/app/user path, while the request names
			// storage s9 and any/<name>. The returned URL must point to the s3 location.
			File stored = new File(Stubs.DATA, "storage/s3/" + relativePath);
			stored.getParentFile().mkdirs();
			Files.write(stored.toPath(), "registered".getBytes(StandardCharsets.UTF_8));
			UploadShareRequest register = shareRequest("register", "s9", "any/" + name);
			// The first pass goes through service.Upload and the second through MAIN, each with
			// its own new file.
			UploadResponse response = i == 0 ? Upload.getInstance().upload(request("files"), register, other())
					: MAIN.upload(request("files"), register, other());
			assertEquals("http://127.0.0.1:8093/storage/s3/" + relativePath, response.getUrl());
			assertEquals("registered", get(response.getUrl()));
			assertTrue(StorageStub.REGISTERED.contains("s3/" + relativePath));
			assertEquals(response.getUrl(), lastRecord("saveUpload").getString("url"));
		}
		assertRefused("10006", () -> Upload.getInstance().upload(request("files"), shareRequest("register", "s9", "any/none.mp4"), other()));
		// A failed register is recorded with the app code files_register.
		assertEquals("files_register", lastRecord("saveErroeUpload").getString("appCode"));
	}

	UploadPartRequest partRequest(String appCode, int isComplete) {
		UploadPartRequest request = new UploadPartRequest();
		request.setAppCode(appCode);
		request.setCompanyId("evterio");
		request.setUserId("u1");
		// A random file name per request keeps every upload under its own key.
		request.setFileName(UUID.randomUUID() + ".mp4");
		request.setPartNums(2);
		request.setIsComplete(isComplete);
		return request;
	}

	/** uploads parts 2 and 1 (each laid as "n" and "n.tmp", as the onair merge reads them) and completes */
	UploadResponse uploadParts(UploadPartRequest request) throws Exception {
		File parts = folder.newFolder();
		UploadResponse response = null;
		for (int number = 2; number >= 1; number--) {
			File part = new File(parts, String.valueOf(number));
			Files.write(part.toPath(), ("part" + number + ";").getBytes(StandardCharsets.UTF_8));
			Files.copy(part.toPath(), new File(parts, number + ".tmp").toPath());
			request.setPartNumber(number);
			response = UploadPart.getInstance().uploadPart(part, request, other());
		}
		if (request.getIsComplete() == 1) {
			// With isComplete 1, neither part call finishes the upload, so this call with the
			// request and an empty UploadOther completes it.
			response = UploadPart.getInstance().uploadPart(request, new UploadOther());
		}
		assertFalse(new File(parts, new File(request.getFileName()).getName()).exists());
		return response;
	}

	@Test
	public void uploadsInPartsThenCompletes() throws Exception {
		for (int isComplete = 0; isComplete <= 1; isComplete++) {
			UploadResponse ali = uploadParts(partRequest("aliapp", isComplete));
			assertTrue(ali.getMd5().endsWith("-2"));
			assertEquals("part1;part2;", get(ali.getUrl()));
			UploadResponse onair = uploadParts(partRequest("onairapp", isComplete));
			// OnAir returns the plain MD5 of the merged content, unlike the -2 multipart form from
			// OSS.
			assertEquals(md5("part1;part2;"), onair.getMd5());
			assertEquals("part1;part2;", get(onair.getUrl()));
		}
	}

	@Test
	public void refusesOnairMergeWithMissingPart() throws Exception {
		UploadPartRequest request = partRequest("onairapp", 0);
		File parts = folder.newFolder();
		request.setPartNumber(1);
		// The name resolves inside the temporary root, and newFolder is a child of it, so part 1
		// lands in the parts folder without its 1.tmp copy.
		UploadPart.getInstance().uploadPart(file(parts.getName() + "/1", "part1;"), request, other());
		File second = file(parts.getName() + "/2", "part2;");
		Files.copy(second.toPath(), new File(parts, "2.tmp").toPath());
		request.setPartNumber(2);
		// Part 2 has its .tmp copy but part 1 does not, so the merge on the last part is expected
		// to be refused with 10016.
		assertRefused("10016", () -> UploadPart.getInstance().uploadPart(second, request, other()));
	}

	@Test
	public void findsUrlByMd5() throws Exception {
		// FINDURL is set only in this test, before the lookup that reads it.
		UploadContants.FINDURL = UploadContants.PUBLICFINDURL.replace("ip", SERVICE);
		// A random suffix makes the MD5 unique, so the lookup can match only this upload.
		String content = "found by md5 " + UUID.randomUUID();
		UploadResponse uploaded = Upload.getInstance().upload(file("f.mp4", content), request("tencentapp"));
		String found = UploadTencentServiceImpl.findUrl(md5(content));
		assertEquals(uploaded.getUrl(), new JSONObject(found).getJSONObject("data").getString("url"));
	}

	@Test
	public void mergesFilesInOrder() throws Exception {
		File merged = new File(folder.getRoot(), "merged");
		// The streams are concatenated in list order: "one," then "two".
		assertTrue(MergeFile.merge(Arrays.asList(new FileInputStream(file("x", "one,")), new FileInputStream(file("y", "two"))), merged.getPath()));
		assertEquals("one,two", new String(Files.readAllBytes(merged.toPath()), StandardCharsets.UTF_8));
		FileInputStream part = new FileInputStream(file("z", "three"));
		// A directory is not a writable target, so the merge is expected to fail with 10016.
		assertRefused("10016", () -> MergeFile.merge(Arrays.asList(part), folder.getRoot().getPath()));
		try {
			// A closed FileInputStream throws IOException with "Stream Closed", so this read shows
			// the merge closed its input even on failure.
			part.read();
			fail("the part is left open");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Closed"));
		}
	}

	@Test
	public void refusesBadRequestsAndFailedUploads() throws Exception {
		File file = file("refused.mp4", "bytes");
		assertRefused("10001", () -> MAIN.upload(file, request("")));
		assertRefused("10004", () -> Upload.getInstance().upload(new File(folder.getRoot(), "none.mp4"), request("aliapp")));
		assertRefused("20001", () -> MAIN.upload(file, request("noapp"), other()));
		assertEquals("noapp", lastRecord("saveErroeUpload").getString("appCode"));
		assertRefused("10008", () -> Upload.getInstance().upload(file, request("ftpapp")));
		assertRefused("10006", () -> Upload.getInstance().upload(file, request("badossapp")));
		assertEquals("badossapp", lastRecord("saveErroeUpload").getString("appCode"));
		assertRefused("10006", () -> MAIN.upload(file, request("badcosapp")));
		// A COS signing failure is refused as 10006 and records the COS error name in the message.
		assertTrue(lastRecord("saveErroeUpload").getString("errorMessage").contains("ERROR_CMD_COS_SIGN_FAIL"));
		assertRefused("10014", () -> MAIN.upload(file, request("badonairapp")));
		assertTrue(lastRecord("saveErroeUpload").getString("errorMessage").contains("[ErrorCode]: 10012"));
		assertTrue("a file the caller keeps is kept", file.exists());
		// An empty relativePath is refused with 10016 before any copy, and the message starts with
		// the field name.
		assertTrue(assertRefused("10016", () -> MAIN.upload(request("files"), shareRequest("share", "s1", ""), other())).getErrorMessage().startsWith("relativePath"));
		UploadShareRequest unnamed = shareRequest("share", "s1", "src/any.mp4");
		unnamed.setName(null);
		// A null name is refused the same way, with a message starting with name.
		assertTrue(assertRefused("10016", () -> MAIN.upload(request("files"), unnamed, other())).getErrorMessage().startsWith("name"));
	}
}
