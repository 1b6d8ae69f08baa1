/*
 * Chooses the UploadService for a storage detail's upload mode by exact, case-sensitive match
 * against five recognised modes, each returning that class's getInstance() result. Any other value
 * throws UploadException with UPLOADMODE_ERROR_CODE. This includes the text "null" that Upload
 * passes when the detail map lacks uploadMode, so the upload stops before any transfer.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.service.impl.UploadAliServiceImpl;
import com.evterio.pass.upload.service.impl.UploadOnairServiceImpl;
import com.evterio.pass.upload.service.impl.UploadRegisterServiceImpl;
import com.evterio.pass.upload.service.impl.UploadShareServiceImpl;
import com.evterio.pass.upload.service.impl.UploadTencentServiceImpl;

/**
 * 工厂类，根据上传模式创建具体上传实现类
 */
public class UploadServiceFactory {
	public static UploadService createUploadService(String uploadMode) {
		if (uploadMode!=null&&"ali".equals(uploadMode)) {
			return UploadAliServiceImpl.getInstance();
		} else if (uploadMode!=null&&"onair".equals(uploadMode)) {
			return UploadOnairServiceImpl.getInstance();
		} else if (uploadMode!=null&&"tencent".equals(uploadMode)) {
			return UploadTencentServiceImpl.getInstance();
		} else if (uploadMode!=null&&"share".equals(uploadMode)) {
			return UploadShareServiceImpl.getInstance();
		} else if (uploadMode!=null&&"register".equals(uploadMode)) {
			return UploadRegisterServiceImpl.getInstance();
		} 
		else {
			throw new UploadException("Upload mode does not exist！",UploadContants.UPLOADMODE_ERROR_CODE);
		}
	}
}
