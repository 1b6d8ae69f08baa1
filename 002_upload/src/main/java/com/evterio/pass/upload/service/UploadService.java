/*
 * Contract for upload implementations, with one method per source: a File, a path or URL string, a
 * stream request and a share request. Upload calls the matching method after UploadServiceFactory
 * chooses the implementation, passing the request and the detail map from getOssDetail.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadShareRequest;
import com.evterio.pass.upload.domin.UploadStreamRequest;

import java.io.File;
import java.util.Map;

public interface UploadService {
    /**
     * 文件上传接口
     * @param uploadRequest
     * @param mapDetail
     * @param uploadOther
     * @param file
     * @return
     */
	 UploadResponse upload(UploadRequest uploadRequest,
	                               Map<String, Object> mapDetail, UploadOther uploadOther, File file);

    
	 /**
	  * The string is the path or URL given to Upload, which derives the record name from it
	  * separately.
	  */
	 UploadResponse upload(
		        UploadRequest uploadRequest, Map<String, Object> mapDetail,UploadOther uploadOther, 
		        String url);
    
    public UploadResponse upload(
    		UploadRequest request, Map<String, Object> mapDetail,UploadStreamRequest streamRequest);
    
    public UploadResponse upload(UploadRequest uploadRequest,
			Map<String, Object> mapDetail, UploadShareRequest shareRequest) ;
}
