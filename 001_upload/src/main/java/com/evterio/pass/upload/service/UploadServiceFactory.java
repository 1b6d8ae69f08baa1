/*
 * Returns the UploadService singleton for a mode string: "ali" gives UploadAliServiceImpl and
 * "onair" gives UploadOnairServiceImpl. Null or any other value throws UploadException with the
 * mode error code.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.service.impl.UploadAliServiceImpl;
import com.evterio.pass.upload.service.impl.UploadOnairServiceImpl;

public class UploadServiceFactory {


	public static UploadService  createUploadService(String uploadMode) {
		if(uploadMode !=null && "ali".equals(uploadMode)){
			return UploadAliServiceImpl.getInstance();
		}else{
			if(uploadMode !=null && "onair".equals(uploadMode)){
				return UploadOnairServiceImpl.getInstance();
			}
			else{
			throw new UploadException("Upload mode does not exist！", UploadContants.UPLOADMODE_ERROR_CODE);
		}
		}
	}	

	
}
