/*
 * Contract for the storage backends chosen by UploadServiceFactory. Each variant receives the
 * request identity and the settings map from UploadPublicService.getOssDetail, and returns a
 * response carrying size, md5 and url. The variants take a local File, a remote URL, or a stream
 * with its metadata.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadStreamRequest;

import java.io.File;
import java.util.Map;

public  interface UploadService  {

	/**
	 * 上传文件
	 * @param uploadRequest
	 */
	UploadResponse upload(UploadRequest uploadRequest,Map<String,Object> result,UploadOther uploadOther,File file);
	/**
	 * 上传文件
	 * @param uploadRequest
	 */
	UploadResponse upload(UploadRequest uploadRequest,Map<String,Object> result,UploadOther uploadOther,String url);
	/**
	 * 上传文件流
	 * @param uploadRequest
	 */
	UploadResponse upload(UploadRequest uploadRequest,Map<String,Object> result,UploadStreamRequest uploadStreamRequest);
	
	
	
}
