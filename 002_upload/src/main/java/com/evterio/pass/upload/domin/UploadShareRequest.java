package com.evterio.pass.upload.domin;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;

import java.io.BufferedInputStream;
import java.net.URL;

public class UploadShareRequest {
	private String storageId;
	private String relativePath;
	private String name;
	private String type;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getStorageId() {
		return storageId;
	}
	
	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getRelativePath() {
		return relativePath;
	}
	
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
	
	public void checkParameter() {
		if(name == null || "".equals(name) ){
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE,UploadContants.APPCODE_ERROR_CODE);
		}
		if(storageId == null || "".equals(storageId) ){
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE,UploadContants.APPCODE_ERROR_CODE);
		}
		if(relativePath == null || "".equals(relativePath) ){
			throw new UploadException(UploadContants.CONMPANY_ERROR_MESSAGE,UploadContants.CONMPANY_ERROR_CODE);
		}
	}





	public static void main(String[] args) throws Exception{
		URL url = null;
		 String filePath = "http://media.example/sample.flv";
		 url = new URL(filePath);
			long size = url.openConnection().getContentLength();
			BufferedInputStream in = new BufferedInputStream(url.openStream());
			
			System.out.println(in.available());
			System.out.println(size);
	}
}
