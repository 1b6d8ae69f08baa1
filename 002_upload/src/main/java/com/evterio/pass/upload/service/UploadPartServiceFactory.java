/*
 * Maps the storage detail's upload mode to one of two UploadPartService implementations by exact
 * string match. Any other value, including null or the text "null", throws UploadException with
 * UPLOADMODE_ERROR_CODE, so part uploads stop before any transfer.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.service.impl.UploadPartAliServiceImpl;
import com.evterio.pass.upload.service.impl.UploadPartOnairServiceImpl;

/**
 * 工厂类，根据上传模式创建具体分片上传实现类
 */
public class UploadPartServiceFactory {
	public static UploadPartService createUploadService(String uploadMode) {
		if (uploadMode!=null&&"ali".equals(uploadMode)) {
			return UploadPartAliServiceImpl.getInstance();
		} else if (uploadMode!=null&&"onair".equals(uploadMode)) {
			return UploadPartOnairServiceImpl.getInstance();
		} 
		else {
			throw new UploadException("Upload mode does not exist！",UploadContants.UPLOADMODE_ERROR_CODE);
		}
	}
}
