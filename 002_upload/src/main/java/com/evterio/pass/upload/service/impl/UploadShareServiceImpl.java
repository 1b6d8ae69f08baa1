/*
 * Copies a file already held in storage to a new location by posting a JSON request to a share
 * service, and returns the public URL of the copy. Only the share-request form of upload does
 * work; the file, URL and stream forms return null. The config map `result` supplies a
 * 3DES-encoded storage id and base path, a code that FileUtil.getUrl turns into the service
 * endpoint, and a domain for the returned URL.
 */
package com.evterio.pass.upload.service.impl;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadShareRequest;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.service.UploadService;
import com.evterio.pass.upload.util.CodeUtil;
import com.evterio.pass.upload.util.FileUtil;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadShareServiceImpl implements UploadService {
	
	private static final UploadShareServiceImpl uploadShareServiceImpl = new UploadShareServiceImpl();
	
	private UploadShareServiceImpl() {}
	
	public static UploadShareServiceImpl getInstance() {
		return uploadShareServiceImpl;
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadOther uploadOther, File file) {
		return null;
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadOther uploadOther, String url) {
		return null;
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadStreamRequest streamRequest) {
		return null;
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadShareRequest uploadShareRequest) {
		String shareResult = "";
		UploadResponse uploadResponse = new UploadResponse();
		String urlName ="";
		try {
			// Here the "accessId" and "accessKey" entries act as the target storage id and base
			// relative path; both are 3DES-decoded before they go into the request.
			String storageId = String.valueOf(result.get("accessId"));
			String relativePath = String.valueOf(result.get("accessKey"));
			String osscode = String.valueOf(result.get("ossCode"));
			String pssShareUrl = FileUtil.getUrl(osscode);
			String sourceRelativePath =uploadShareRequest.getRelativePath();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("storageId", CodeUtil.decoder3des(storageId));
			// The suffix keeps its dot, so "docs/a.pdf" gives ".pdf"; a source path with no dot
			// makes lastIndexOf return -1, substring throws, and the catch below handles it.
			String suffix = sourceRelativePath.substring(sourceRelativePath.lastIndexOf("."), sourceRelativePath.length());
			// The separator follows the decoded base path: "/" if it has any slash, else a
			// backslash; e.g. app code "app1" and base "share/" give relativePath
			// "share/app1/<uuid>.pdf".
			if (CodeUtil.decoder3des(relativePath).contains("/")) {
				urlName = request.getAppCode()+"/"+FileUtil.randomUUID()+suffix;
			}else {
				urlName = request.getAppCode()+"\\"+FileUtil.randomUUID()+suffix;
			}
			paramMap.put("relativePath",CodeUtil.decoder3des(relativePath)+urlName);
			paramMap.put("sourceStorageId", uploadShareRequest.getStorageId());
			paramMap.put("sourceRelativePath", uploadShareRequest.getRelativePath());
			paramMap.put("name", uploadShareRequest.getName());
			paramMap.put("runNow", "1");
			paramMap.put("accessToken", "accessToken");
			paramMap.put("timeStamp", "123");
			System.out.println("分享发送的接口为"+pssShareUrl+"参数为"+paramMap);
			shareResult = HttpUtil.postJson(pssShareUrl,JsonUtil.map2Json(paramMap));
			System.out.println("返回结果"+shareResult);
			// Success depends only on the reply's "code" field matching UploadContants.SUCCESS; a
			// reply that is not JSON throws and reaches the catch.
			if (!UploadContants.SUCCESS.equals(String.valueOf(new JSONObject(shareResult).get("code")))) {
				throw new UploadException("File upload failed！", UploadContants.OSSUPLOAD_ERROR_CODE);
			}
		
		} catch (Exception e) {
			// Every failure, the throw above included, is recorded under the share request's name
			// and rethrown as a new UploadException, so the original cause is not passed on.
			UploadPublicService.getInstance().saveErrorUpload(uploadShareRequest.getName(), request, "File upload failed！");
			throw new UploadException("File upload failed！", UploadContants.OSSUPLOAD_ERROR_CODE);
		}
		// The URL is the resolved domain plus urlName alone, without the base path; size is 0
		// because no bytes pass through this method.
		String domain = FileUtil.getUrl(String.valueOf(result.get("domain")));
		String url = domain+urlName;
		uploadResponse.setUrl(url);
		uploadResponse.setSize(0L);
		return uploadResponse;
	}
	
	
}
