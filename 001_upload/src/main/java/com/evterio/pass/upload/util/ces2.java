/*
 * Uploads one file as six numbered parts and then makes one more, file-less call to the
 * part-upload service, printing the MD5 and address returned each time.
 */
package com.evterio.pass.upload.util;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.service.UploadPart;

import java.io.File;

public class ces2 {

	public static void main(String[] args) {
		UploadPartRequest uploadPartRequest = new UploadPartRequest();
		uploadPartRequest.setAppCode("osspart");
		uploadPartRequest.setCompanyId("sampleuser");
		UploadOther uploadOther = new UploadOther();
		uploadPartRequest.setUserId("sampleuser");
		String fileurl;
		// One request object is reused and only the part number changes, so the local file named i
		// is sent as part i+1 of 6; for example, file 0 becomes part 1.
		for(int i=0;i<6;i++){
			fileurl= "D:\\2.1\\"+i;
			uploadPartRequest.setFileName("ces.mp4");
			uploadPartRequest.setPartNums(6);
			uploadPartRequest.setPartNumber(i+1);
			uploadPartRequest.setIsComplete(1);
			File file = new File(fileurl);
			UploadResponse response = UploadPart.getInstance().uploadPart(file,uploadPartRequest);
			System.out.println(response.getMd5()+response.getUrl());
		}
		// This overload runs once after all six parts, while the request still holds the file
		// name, the part count and the last part number, 6.
		UploadResponse uploadResponse = UploadPart.getInstance().uploadPart(uploadPartRequest,uploadOther);
		System.out.println(uploadResponse.getMd5()+uploadResponse.getUrl());
	}

}
