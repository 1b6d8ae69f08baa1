/*
 * Runnable that uploads the file at the path given to its constructor through the shared Upload
 * instance, using a fixed request and target address, and prints the returned URL; several threads
 * built with different paths each run one separate upload.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;

import java.io.File;

public class TestThread implements Runnable{
	
	private String strPath;
	
	public TestThread(String path){
		this.strPath = path;
	}
	
	public void run() {
		File file = new File(strPath);
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setCompanyId("tset");
		uploadRequest.setAppCode("ytl");
		uploadRequest.setUserId("12");
		UploadOther uploadOther = new UploadOther();
		uploadOther.setUrl("192.168.0.35:8081/resourcesManager");
		uploadOther.setUuidName("1");
		// Exceptions from the upload or its record propagate out of run, so the message is printed
		// only when both succeed.
		UploadResponse uploadReponse =Upload.getInstance().upload(file, uploadRequest,uploadOther);
		System.out.println(strPath+"上传完成，上传后的路径是："+uploadReponse.getUrl());
	}

	
	public static void main(String[] args) {
	}

}
