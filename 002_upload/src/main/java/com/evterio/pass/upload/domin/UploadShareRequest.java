/*
 * Describes a file already held in storage by storage id, relative path, name and type, and
 * validates the first three before Upload passes it on. main repeats the URL probe from
 * UploadRequest.
 */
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
	
	/**
	 * Checks run in the order name, storageId, relativePath, and the first empty one is reported.
	 * type is not checked. Upload builds an application code from type, so a null type gives a
	 * suffix of "_null".
	 */
	public void checkParameter() {
		if(name == null || "".equals(name) ){
			throw new UploadException("name identification parameters can not be empty！",UploadContants.ONAIRDOWN_NOT_INPUT);
		}
		if(storageId == null || "".equals(storageId) ){
			throw new UploadException("storageId identification parameters can not be empty！",UploadContants.ONAIRDOWN_NOT_INPUT);
		}
		if(relativePath == null || "".equals(relativePath) ){
			throw new UploadException("relativePath identification parameters can not be empty！",UploadContants.ONAIRDOWN_NOT_INPUT);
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
