/*
 * Streams a remote file into the upload service without saving it locally. It opens a URL
 * connection and wraps the response stream in a stream request with its length, display name,
 * suffix and service address. It then uploads this with the app, company and user identifiers and
 * prints the time, resulting address and MD5.
 */
package com.evterio.pass.upload.util;

import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.Upload;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ces3 {

	public static void main(String[] args)  throws Exception {
		String url = "http://oss.example/bucket/media/57b6b5e9febfb80274535f03/d2201fcbe04e4dcea5ccb66d119999c7_2.flv";

		URL url1 = new URL(url);
		URLConnection urlconn=url1.openConnection();
		// The open stream is handed to the upload call below, which consumes it in place of a
		// local file.
		InputStream input = urlconn.getInputStream();
		
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setAppCode("xingyun-portal");
		uploadRequest.setCompanyId("evterio");
		uploadRequest.setUserId("dd");
		
		UploadStreamRequest uploadStreamRequest = new UploadStreamRequest();
		uploadStreamRequest.setInputStream(input);
		// The size comes from the Content-Length header, and getContentLengthLong returns -1 when
		// the server sends none, which is passed on unchanged.
		uploadStreamRequest.setSize(urlconn.getContentLengthLong());
		uploadStreamRequest.setName("你好");
		uploadStreamRequest.setSuffix("flv");
		uploadStreamRequest.setUrl("192.168.0.35:8081/resourcesManager");
		UploadResponse response =	Upload.getInstance().upload(uploadRequest,uploadStreamRequest);
		
		System.out.println(DateUtil.getCurrentTime());
		System.out.println(response.getUrl());
		System.out.println(response.getMd5());

	}

}
