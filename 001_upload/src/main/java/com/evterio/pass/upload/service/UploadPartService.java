/*
 * Contract for chunked uploads. One method takes a part request, the upload detail map, the extras
 * and a local file; the other takes only the part request and the map.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadResponse;

import java.io.File;
import java.util.Map;

/**
 * 分片上传服务
 * */
public interface UploadPartService {

	UploadResponse upload(UploadPartRequest uploadPartRequest,Map<String,Object> ossDetailMap,UploadOther uploadOther,File file);

	UploadResponse upload(UploadPartRequest uploadPartRequest,Map<String,Object> ossDetailMap );
	
}
