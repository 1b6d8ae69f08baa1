/*
 * Maps an upload mode string to an UploadPartService. Only "ali" is recognised, and it yields the
 * shared UploadPartAliServiceImpl instance; null or any other value throws UploadException with
 * the mode error code.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.service.impl.UploadPartAliServiceImpl;

public class UploadPartServiceFactory {


	public static UploadPartService  createUploadService(String uploadMode) {
		if(uploadMode !=null && "ali".equals(uploadMode)){
			return UploadPartAliServiceImpl.getInstance();
		}else{
			throw new UploadException("Upload mode does not exist！", UploadContants.UPLOADMODE_ERROR_CODE);
		}
	}	

	
}
