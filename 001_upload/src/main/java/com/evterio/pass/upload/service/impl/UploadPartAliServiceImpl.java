/*
 * Sends file parts to an object-storage bucket and finishes multipart uploads, then builds a
 * public URL for the stored object. Both upload overloads copy the caller's app, company and user
 * ids into an UploadRequest and build the object key with OssUtil.createOssKey. They read
 * endpoint, bucket, credentials and domain from ossMap and pass the work to OssUtil. The string
 * OssUtil returns becomes the response md5, and the URL is set only when that string marks a
 * finished upload. Any failure is recorded through UploadPublicService and rethrown as an
 * UploadException.
 */
package com.evterio.pass.upload.service.impl;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.service.UploadPartService;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.util.CodeUtil;
import com.evterio.pass.upload.util.ali.OssUtil;

import java.io.File;
import java.util.Map;

public class UploadPartAliServiceImpl implements UploadPartService{
	/**
	 * One instance is created eagerly, and the private constructor leaves getInstance as the only
	 * way to get it.
	 */
	private static final UploadPartAliServiceImpl uploadPartAliServiceImpl=new UploadPartAliServiceImpl();
	private UploadPartAliServiceImpl () {
		
	}
	public static UploadPartAliServiceImpl getInstance() {
		return uploadPartAliServiceImpl;
	}

	public UploadResponse uploadPart(UploadRequest uploadRequest, Map<String, Object> ossMap, UploadOther uploadOther,
			File file) {
		UploadResponse uploadResponse=new UploadResponse();
		String accessId = String.valueOf(ossMap.get("accessId"));
		String accessKey = String.valueOf(ossMap.get("accessKey"));
		String ossEndpoint = "http://" + String.valueOf(ossMap.get("ossCode"));
		String bucketName = String.valueOf(ossMap.get("bucketName"));
		return null;
	}
	/**
	 * Sends one part taken from a local file; the part number, part count and completion flag come
	 * from the request.
	 */
	@Override
	public UploadResponse upload(UploadPartRequest uploadPartRequest, Map<String, Object> ossMap, UploadOther other,
			File file) {
		UploadResponse uploadResponse = new UploadResponse();
		String url="";
		String fileName = uploadPartRequest.getFileName();
		UploadRequest uploadRequest=new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId()); 
		try {
			String httpMode = String.valueOf(ossMap.get("httpMode"));
			// The key depends on app, company, user, file name and httpMode; the finished-upload
			// branch calls it again with previewMode to get the public path.
			String key = OssUtil.createOssKey(uploadRequest,fileName,httpMode);
			String accessId = String.valueOf(ossMap.get("accessId"));
			String accessKey = String.valueOf(ossMap.get("accessKey"));
			String ossEndpoint = "http://" + String.valueOf(ossMap.get("ossCode"));
			String bucketName = String.valueOf(ossMap.get("bucketName"));
			// String.valueOf turns an absent map entry into the text "null", so comparing with
			// "null" below means that no domain is configured.
			String domain = String.valueOf(ossMap.get("domain"));
			String filePath = file.getPath();
			uploadResponse.setSize(file.length());
			if ("null".equals(domain)) {
			   url =ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+ key;
			} else {
			   url = "http://domain/".replace("domain", domain) + key;
			}
			int number = uploadPartRequest.getPartNumber(); 
			int sumParts=uploadPartRequest.getPartNums();
			//0：继续 1完成
			int isComplete = uploadPartRequest.getIsComplete();
			//开始分片进
			String md5Key =  OssUtil.uploadPart(CodeUtil.decoder3des(accessId), CodeUtil.decoder3des(accessKey), 
			ossEndpoint, bucketName, filePath, key, number, sumParts, isComplete);
			System.gc();
			uploadResponse.setMd5(md5Key);
			// a result containing "-" marks a finished multipart upload
			if (md5Key.contains("-")) {
			   String previewMode = String.valueOf(ossMap.get("previewMode"));
			   // Only a configured domain leads to a rebuilt URL with the preview key; otherwise
			   // the bucket URL built above is kept.
			   if (!"null".equals(domain)) {
				   if (!"null".equals(previewMode) && previewMode != null) {
				   	   url = "http://domain/".replace("domain", domain) + OssUtil.createOssKey(uploadRequest,fileName,previewMode);
				   } else {
				       // With no previewMode entry, "/" is passed as the mode when the key is
				       // built.
				       url = "http://domain/".replace("domain", domain) + OssUtil.createOssKey(uploadRequest,fileName,"/");
				   }
			   }
			   uploadResponse.setUrl(url);
			 }
		} catch (Exception e) {
			// The failed upload is logged under the file name joined to the part number, so
			// "a.mp4" part 3 becomes "a.mp4" followed by "3".
			UploadPublicService.getInstance().saveErrorUpload(fileName+uploadPartRequest.getPartNumber(),uploadRequest,"File upload failed！"+e.getMessage());
			throw new UploadException("File upload failed！"+e.getMessage(),UploadContants.OSSUPLOAD_ERROR_CODE);
		}
		// The exception above skips this step, so the local file is deleted only after a
		// successful send, and only when isDelete is 1.
		if (1==other.getIsDelete()) {
			file.delete();
		}
		return uploadResponse;
		
	}
	/**
	 * Completes a multipart upload without a local file, using only the key and the total part
	 * count.
	 */
	@Override
	public UploadResponse upload(UploadPartRequest uploadPartRequest, Map<String, Object> ossMap) {
		UploadResponse uploadResponse = new UploadResponse();
		String url="";
		String fileName = uploadPartRequest.getFileName();
		UploadRequest uploadRequest=new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId()); 
		try {
			String httpMode = String.valueOf(ossMap.get("httpMode"));
			String key = OssUtil.createOssKey(uploadRequest,fileName,httpMode);
			String accessId = String.valueOf(ossMap.get("accessId"));
			String accessKey = String.valueOf(ossMap.get("accessKey"));
			String ossEndpoint = "http://" + String.valueOf(ossMap.get("ossCode"));
			String bucketName = String.valueOf(ossMap.get("bucketName"));
			String domain = String.valueOf(ossMap.get("domain"));
			if ("null".equals(domain)) {
			   url = ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+ key;
			} else {
			   url = "http://domain/".replace("domain", domain) + key;
			}
			int sumParts=uploadPartRequest.getPartNums();
			//开始分片进
			String md5Key = OssUtil.uploadPartComplete(CodeUtil.decoder3des(accessId), CodeUtil.decoder3des(accessKey), 
			ossEndpoint, bucketName, key,sumParts);
			uploadResponse.setMd5(md5Key);
			// No bytes are sent in this call, so the response reports a size of zero.
			uploadResponse.setSize(0L);
			// a result containing "-" marks a finished multipart upload
			if (md5Key.contains("-")) {
			   String previewMode = String.valueOf(ossMap.get("previewMode"));
			   if (!"null".equals(domain)) {
				   if (!"null".equals(previewMode) && previewMode != null) {
					   url = "http://domain/".replace("domain", domain) + OssUtil.createOssKey(uploadRequest,fileName,previewMode);
				   } else {
				       url = "http://domain/".replace("domain", domain) + OssUtil.createOssKey(uploadRequest,fileName,"/");
				   }
			   }
			   uploadResponse.setUrl(url);
			 }
		} catch (Exception e) {
			UploadPublicService.getInstance().saveErrorUpload(fileName+uploadPartRequest.getPartNumber(),uploadRequest,"File upload failed！"+e.getMessage());
			throw new UploadException("File upload failed！"+e.getMessage(),UploadContants.OSSUPLOAD_ERROR_CODE);
		}
		return uploadResponse;
	}

	public static void main(String[] args) {
	}
}
