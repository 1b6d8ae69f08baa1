/*
 * Uploads to Alibaba Cloud OSS in three ways: a whole local file, a stream of known length (also
 * fetched from a URL), or a multipart upload sent one part per call. Each method opens its own
 * OSSClient and shuts it down in a finally block. Multipart state lives in two static maps keyed
 * by object key: the upload id and the ETags of the parts received so far. These maps exist only
 * in memory, so all parts of one key must pass through the same JVM. The upload completes either
 * when the last expected part arrives or when uploadPartComplete is called; either way the key's
 * entries are cleared.
 */
package com.evterio.pass.upload.util.ali;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.CompleteMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadRequest;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PartETag;
import com.aliyun.oss.model.UploadPartRequest;

/**
 * 阿里云 OSS 上传工具类
 * */
public class OssUtil {

	/**分片上传中的 uploadId, 按 key**/
	private static final Map<String, String> UPLOADIDS = new ConcurrentHashMap<String, String>();

	/**分片上传中已上传分片的 ETag, 按 key**/
	private static final Map<String, List<PartETag>> PARTETAGS = new ConcurrentHashMap<String, List<PartETag>>();

	/**
	 * 生成 OSS key: companyId, appCode, userId, fileName 以 mode 连接, mode 为空时用 "/"
	 */
	public static String createOssKey(UploadRequest uploadRequest, String fileName, String mode) {
		// The literal text "null" is treated like a missing separator. With company evterio, app
		// aliapp, user u1, file x.flv and mode null, the key is evterio/aliapp/u1/x.flv.
		String separator = (mode == null || "null".equals(mode) || "".equals(mode)) ? "/" : mode;
		return uploadRequest.getCompanyId() + separator + uploadRequest.getAppCode() + separator
				+ uploadRequest.getUserId() + separator + fileName;
	}

	/**
	 * 上传本地文件, 返回 ETag
	 */
	public static String upload(String accessId, String accessKey, String endpoint, String bucketName,
			String filePath, String key, UploadOther uploadOther) {
		OSSClient client = new OSSClient(endpoint, accessId, accessKey);
		try {
			String eTag = client.putObject(bucketName, key, new File(filePath)).getETag();
			// The local file is removed only after putObject has returned. If the put throws, the
			// file stays and the exception propagates.
			if (1 == uploadOther.getIsDelete()) {
				new File(filePath).delete();
			}
			return eTag;
		} finally {
			client.shutdown();
		}
	}

	/**
	 * 上传网络文件
	 */
	public static UploadResponse uploadStream(String accessId, String accessKey, String endpoint, String bucketName,
			String fileUrl, String key) throws Exception {
		URLConnection connection = new URL(fileUrl).openConnection();
		try (InputStream in = connection.getInputStream()) {
			// The declared length is the response's Content-Length. The connection's stream is
			// closed by the try block once the put returns or fails.
			return uploadStream(accessId, accessKey, endpoint, bucketName, in, key, connection.getContentLengthLong());
		}
	}

	/**
	 * 上传文件流
	 */
	public static UploadResponse uploadStream(String accessId, String accessKey, String endpoint, String bucketName,
			InputStream inputStream, String key, long size) {
		OSSClient client = new OSSClient(endpoint, accessId, accessKey);
		try {
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(size);
			UploadResponse uploadResponse = new UploadResponse();
			uploadResponse.setMd5(client.putObject(bucketName, key, inputStream, metadata).getETag());
			uploadResponse.setSize(size);
			return uploadResponse;
		} finally {
			client.shutdown();
		}
	}

	/**
	 * 上传一个分片; isComplete 不为 1 且分片已全部上传时完成上传, 返回完成的 ETag, 否则返回分片 ETag
	 */
	public static String uploadPart(String accessId, String accessKey, String endpoint, String bucketName,
			String filePath, String key, int partNumber, int partNums, int isComplete) throws IOException {
		OSSClient client = new OSSClient(endpoint, accessId, accessKey);
		try {
			String uploadId;
			// The lookup and the initiate call sit in one lock on UPLOADIDS. Without it, two first
			// parts of the same key arriving together could each start their own multipart upload.
			synchronized (UPLOADIDS) {
				uploadId = UPLOADIDS.get(key);
				if (uploadId == null) {
					uploadId = client.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucketName, key)).getUploadId();
					UPLOADIDS.put(key, uploadId);
					// The ETag list is created inside the same lock as the upload id, so a later
					// PARTETAGS.get for this key finds it.
					PARTETAGS.put(key, new ArrayList<PartETag>());
				}
			}
			File file = new File(filePath);
			PartETag partETag;
			try (InputStream in = new FileInputStream(file)) {
				// The part itself is sent outside any lock, so parts of one key can upload in
				// parallel. Each part is a separate local file, and its whole length is the part
				// size.
				partETag = client.uploadPart(new UploadPartRequest(bucketName, key, uploadId, partNumber, in, file.length())).getPartETag();
			}
			List<PartETag> partETags = PARTETAGS.get(key);
			synchronized (partETags) {
				partETags.add(partETag);
				// Counting and completing happen under the list's lock, so only one call can see
				// the final count and complete. For example, with partNums 2 and parts arriving as
				// 2 then 1: the first call finds size 1 and returns its part ETag; the second
				// finds size 2 and completes. When isComplete is 1, this method never completes
				// the upload.
				if (1 != isComplete && partETags.size() >= partNums) {
					return complete(client, bucketName, key);
				}
			}
			return partETag.getETag();
		} finally {
			client.shutdown();
		}
	}

	/**
	 * 完成分片上传, 返回完成的 ETag
	 */
	public static String uploadPartComplete(String accessId, String accessKey, String endpoint, String bucketName,
			String key, int partNums) {
		OSSClient client = new OSSClient(endpoint, accessId, accessKey);
		try {
			return complete(client, bucketName, key);
		} finally {
			client.shutdown();
		}
	}

	private static String complete(OSSClient client, String bucketName, String key) {
		// A key with no upload in progress has no list, and copying null throws
		// NullPointerException. The copy lets the list be sorted without changing the shared one.
		List<PartETag> partETags = new ArrayList<PartETag>(PARTETAGS.get(key));
		// Parts may arrive in any order, but the completion request lists them in ascending part
		// number, as OSS requires.
		partETags.sort(Comparator.comparingInt(PartETag::getPartNumber));
		String eTag = client.completeMultipartUpload(
				new CompleteMultipartUploadRequest(bucketName, key, UPLOADIDS.get(key), partETags)).getETag();
		// Clearing both entries lets the same key start a fresh multipart upload. If
		// completeMultipartUpload throws, the entries remain.
		UPLOADIDS.remove(key);
		PARTETAGS.remove(key);
		return eTag;
	}
}
