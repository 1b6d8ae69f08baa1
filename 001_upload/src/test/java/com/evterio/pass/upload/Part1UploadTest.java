/*
 * Runs the upload services end to end against the local HTTP servers that StandIns starts. It
 * covers a local file, a web address, an input stream, multipart uploads, a detail map without a
 * domain, and refused requests. Most checks fetch the returned URL, compare content, MD5 and size,
 * and read the last saveUpload or saveErroeUpload record kept by ResourcesManagerStub.
 */
package com.evterio.pass.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.Upload;
import com.evterio.pass.upload.service.UploadPart;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.service.impl.UploadAliServiceImpl;
import com.evterio.pass.upload.service.impl.UploadPartAliServiceImpl;
import com.evterio.pass.upload.stubs.ResourcesManagerStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** What part 1 offers, through service.Upload and service.UploadPart, against the stand-ins. */
public class Part1UploadTest extends StandIns {

	@Test
	public void uploadsLocalFileToOssAndOnair() throws Exception {
		UploadResponse ali = Upload.getInstance().upload(file("clip.flv", "ali file bytes"), request("aliapp"));
		assertUploaded(ali, "ali file bytes", "clip.flv");
		// The path after port 8090 is the company/app/user prefix that createOssKey joins with
		// "/".
		assertTrue(ali.getUrl().startsWith("http://127.0.0.1:8090/evterio/aliapp/u1/"));

		File file = file("show.mp4", "onair file bytes");
		// The same flow is covered with and without an UploadOther. A name with no extension must
		// still be recorded unchanged as README.
		assertUploaded(Upload.getInstance().upload(file, request("onairapp"), other()), "onair file bytes", "show.mp4");
		assertUploaded(Upload.getInstance().upload(file("README", "no extension"), request("aliapp")), "no extension", "README");
	}

	@Test
	public void uploadsFromWebAddress() throws Exception {
		String source = served("streamed from the web");
		UploadResponse ali = Upload.getInstance().upload(source, request("aliapp"), other());
		// The recorded name is expected to be the last path segment of the source URL.
		assertUploaded(ali, "streamed from the web", source.substring(source.lastIndexOf('/') + 1));
		assertCheckClosesConnections(request("aliapp"), source);

		// The working directory is counted before and after the onairapp upload from the web, so
		// any downloaded copy left behind would raise the count.
		int files = new File("").getAbsoluteFile().list().length;
		source = served("downloaded for onair");
		assertUploaded(Upload.getInstance().upload(source, request("onairapp")), "downloaded for onair",
				source.substring(source.lastIndexOf('/') + 1));
		assertEquals("the downloaded copy is deleted", files, new File("").getAbsoluteFile().list().length);

		// An empty suffix produces a source name with no extension. That name is checked on both
		// the aliapp and onairapp routes.
		source = served("no extension", "");
		String name = source.substring(source.lastIndexOf('/') + 1);
		assertUploaded(Upload.getInstance().upload(source, request("aliapp")), "no extension", name);
		assertUploaded(Upload.getInstance().upload(source, request("onairapp")), "no extension", name);
		assertEquals("the downloaded copy is deleted", files, new File("").getAbsoluteFile().list().length);
	}

	@Test
	public void uploadsInputStream() throws Exception {
		UploadStreamRequest stream = new UploadStreamRequest();
		byte[] bytes = "stream bytes".getBytes(StandardCharsets.UTF_8);
		stream.setInputStream(new ByteArrayInputStream(bytes));
		// The size is set by hand because a stream carries no length. Here it is the 12 UTF-8
		// bytes of "stream bytes".
		stream.setSize(bytes.length);
		stream.setName("note");
		stream.setSuffix("txt");
		stream.setUrl(SERVICE);
		UploadResponse response = Upload.getInstance().upload(request("aliapp"), stream);
		// Name and suffix are expected to be joined with a dot, giving note.txt.
		assertUploaded(response, "stream bytes", "note.txt");
		assertTrue(response.getUrl().endsWith(".txt"));
	}

	/**
	 * Every multipart request here expects two parts under aliapp for company evterio and user u1.
	 */
	static UploadPartRequest partRequest(String fileName, int isComplete) {
		UploadPartRequest request = new UploadPartRequest();
		request.setAppCode("aliapp");
		request.setCompanyId("evterio");
		request.setUserId("u1");
		request.setFileName(fileName);
		request.setPartNums(2);
		request.setIsComplete(isComplete);
		return request;
	}

	/**
	 * Part 2 is sent before part 1, so the check that the content reads first;second; shows that
	 * arrival order does not decide the byte order.
	 */
	UploadResponse uploadParts(String fileName, int isComplete) throws Exception {
		UploadPartRequest request = partRequest(fileName, isComplete);
		request.setPartNumber(2);
		UploadResponse second = UploadPart.getInstance().uploadPart(file("b", "second;"), request, other());
		// A part that does not finish the upload is expected to return no URL.
		assertNull(second.getUrl());
		request.setPartNumber(1);
		UploadResponse first = UploadPart.getInstance().uploadPart(file("a", "first;"), request);
		// With isComplete 0, the second part's response is already the finished one. With 1, a
		// separate call that carries only the request finishes it.
		return isComplete == 1 ? UploadPart.getInstance().uploadPart(request) : first;
	}

	@Test
	public void uploadsInPartsThenCompletes() throws Exception {
		for (int isComplete = 0; isComplete <= 1; isComplete++) {
			// A random file name gives each loop pass its own object key, so the two passes never
			// share one multipart upload.
			UploadResponse complete = uploadParts(UUID.randomUUID() + ".mp4", isComplete);
			// A multipart ETag ends in a dash and the part count, here -2, rather than being a
			// plain MD5.
			assertTrue(complete.getMd5().endsWith("-2"));
			assertEquals("first;second;", get(complete.getUrl()));
		}
	}

	@Test
	public void answersBucketAddressWithoutDomain() throws Exception {
		Map<String, Object> ossMap = UploadPublicService.getInstance().getOssDetail(request("aliapp"));
		ossMap.remove("domain");
		ossMap.put("httpMode", "");
		String url = UploadAliServiceImpl.getInstance().upload(request("aliapp"), ossMap, other(), file("d.flv", "no domain")).getUrl();
		assertTrue(url, url.startsWith("http://media.127.0.0.1:8090/evterio/aliapp/u1/"));
		// The fetch drops media. so it reads the object from the plain endpoint address.
		assertEquals("no domain", get(url.replace("media.", "")));

		UploadPartRequest request = partRequest(UUID.randomUUID() + ".mp4", 1);
		for (int number = 1; number <= 2; number++) {
			request.setPartNumber(number);
			// Both parts go through the implementation with isComplete 1. The two-argument upload
			// then completes the object and returns its URL.
			UploadPartAliServiceImpl.getInstance().upload(request, ossMap, other(), file("p" + number, "part" + number + ";"));
		}
		url = UploadPartAliServiceImpl.getInstance().upload(request, ossMap).getUrl();
		assertTrue(url, url.startsWith("http://media.127.0.0.1:8090/evterio/aliapp/u1/"));
		assertEquals("part1;part2;", get(url.replace("media.", "")));
	}

	@Test
	public void refusesBadRequestsAndFailedUploads() throws Exception {
		File file = file("refused.mp4", "bytes");
		assertRefused("10001", () -> Upload.getInstance().upload(file, request("")));
		// A missing local file and a web address that answers nothing are both expected to give
		// 10004.
		assertRefused("10004", () -> Upload.getInstance().upload(new File(folder.getRoot(), "none.mp4"), request("aliapp")));
		assertRefused("10004", () -> Upload.getInstance().upload("http://127.0.0.1:8093/storage/s1/none.mp4", request("aliapp")));

		int records = ResourcesManagerStub.RECORDS.size();
		assertRefused("20001", () -> Upload.getInstance().upload(file, request("noapp"), other()));
		// The unknown app must add exactly one error record, naming that app code.
		assertEquals(records + 1, ResourcesManagerStub.RECORDS.size());
		assertEquals("noapp", lastRecord("saveErroeUpload").getString("appCode"));

		assertRefused("10008", () -> Upload.getInstance().upload(file, request("ftpapp")));

		assertRefused("10006", () -> Upload.getInstance().upload(file, request("badossapp")));
		assertEquals("refused.mp4", lastRecord("saveErroeUpload").getString("name"));

		assertRefused("10014", () -> Upload.getInstance().upload(file, request("badonairapp")));
		assertEquals("badonairapp", lastRecord("saveErroeUpload").getString("appCode"));
		// Under 10014, the saved error message is expected to carry the inner code 10012.
		assertTrue(lastRecord("saveErroeUpload").getString("errorMessage").contains("[ErrorCode]: 10012"));
		// A failed upload called without UploadOther must not delete the caller's file.
		assertTrue("a file the caller keeps is kept", file.exists());

		UploadPartRequest part = partRequest("refused.mp4", 0);
		// The part request here never had setPartNumber called, so it is refused with a message
		// that starts with partNumber.
		assertTrue(assertRefused("10003", () -> UploadPart.getInstance().uploadPart(file, part)).getErrorMessage().startsWith("partNumber"));
	}
}
