/*
 * Runs one file upload by hand from the command line. It fills an upload request with app, company
 * and user identifiers and points a second settings object at a service address. It then passes a
 * local file and both objects to the shared upload service and prints the returned address and
 * MD5.
 */
package com.evterio.pass.upload.util;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.service.Upload;

import java.io.File;

public class ces {

	public static void main(String[] args) {
		String url = "http://220.194.207.53/vod.cntv.lxdns.com/flash/live_back/nettv_cctv4/cctv4-2016-08-10-12-001.mp4";
		File file = new File("D:\\upload\\A755D70C69664828842B25BCFE493CEF.flv");
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setAppCode("DDSP_YUNSHI");
		uploadRequest.setCompanyId("cdv-diandian");
		uploadRequest.setUserId("57baa2680cf2aeca15e3efd8");
		UploadOther uploadOther = new UploadOther();
		uploadOther.setUrl("192.168.1.67:8080/resourcesManager");
		// The timestamps printed before and after the call bracket the upload, so their difference
		// shows roughly how long it took.
		System.out.println(DateUtil.getCurrentTime());
		UploadResponse uploadResponse = Upload.getInstance().upload(file,uploadRequest,uploadOther);
		System.out.println(DateUtil.getCurrentTime());
		System.out.println(uploadResponse.getUrl());
		System.out.println(uploadResponse.getMd5());
	}

}
