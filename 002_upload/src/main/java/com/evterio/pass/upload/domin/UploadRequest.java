/*
 * Holds the application, company and user identifiers for an upload and checks them together with
 * the source, which is either a local File or a URL. Both checkParameter overloads test the source
 * first and then the identifiers, throwing UploadException with the matching code from
 * UploadContants. main is a console probe that prints the available bytes and the content length
 * of a sample URL.
 */
package com.evterio.pass.upload.domin;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UploadRequest {
	private String appCode;
	private String companyId;
	private String userId;
	
	
	
	public String getAppCode() {
		return appCode;
	}
	
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	
	public String getCompanyId() {
		return companyId;
	}
	
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void checkParameter(File file) {
		if(!file.exists()){
			throw new UploadException(UploadContants.FILE_ERROR_MESSAGE,UploadContants.FILE_ERROR_CODE);
		}
		if(appCode == null || "".equals(appCode) ){
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE,UploadContants.APPCODE_ERROR_CODE);
		}
		if(companyId == null || "".equals(companyId) ){
			throw new UploadException(UploadContants.CONMPANY_ERROR_MESSAGE,UploadContants.CONMPANY_ERROR_CODE);
		}
		if(userId == null || "".equals(userId) ){
			throw new UploadException(UploadContants.USERID_ERROR_MESSAGE,UploadContants.USERID_ERROR_CODE);
		}
		
	}
	/**
	 * The URL is fetched over the network before the identifiers are looked at, so an empty
	 * appCode still costs a connection. The stream is opened once to prove the resource can be
	 * read, then a second connection reads the content length.
	 */
	public void checkParameter(String fileUrl) {
		URL url = null;
		if(fileUrl == null || "".equals(fileUrl) ){
			throw new UploadException(UploadContants.FILE_ERROR_MESSAGE,UploadContants.FILE_ERROR_CODE);
		}
		try {
			 url = new URL(fileUrl);
			// 如果能取到流，说明文件是存在的
			InputStream inputStream = url.openStream();
			inputStream.close();
			URLConnection connection = url.openConnection();
			// getContentLength returns -1 when the server sends no length. Only an explicit length
			// of 0 is rejected, so a missing length passes.
			long size = connection.getContentLength();
			connection.getInputStream().close();
			if(0 == size){
				throw new UploadException(UploadContants.FILE_ERROR_MESSAGE,UploadContants.FILE_ERROR_CODE);
			}
        } catch ( Exception e) {
        	// Every failure inside the try ends up here: a malformed URL, an I/O error, or the
        	// zero-length UploadException thrown just above. Each is rethrown as the same file
        	// error, so callers cannot tell the causes apart.
        	throw new UploadException(UploadContants.FILE_ERROR_MESSAGE,UploadContants.FILE_ERROR_CODE);
        }
		if(appCode == null || "".equals(appCode) ){
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE,UploadContants.APPCODE_ERROR_CODE);
		}
		if(companyId == null || "".equals(companyId) ){
			throw new UploadException(UploadContants.CONMPANY_ERROR_MESSAGE,UploadContants.CONMPANY_ERROR_CODE);
		}
		if(userId == null || "".equals(userId) ){
			throw new UploadException(UploadContants.USERID_ERROR_MESSAGE,UploadContants.USERID_ERROR_CODE);
		}
		
	}
	
	public static void main(String[] args) throws Exception{
		URL url = null;
		 String filePath = "http://files.example/media/sample.mp4";
		 url = new URL(filePath);
			long size = url.openConnection().getContentLength();
			BufferedInputStream in = new BufferedInputStream(url.openStream());
			
			// available() reports only the bytes that can be read without blocking, which can be
			// far below the size printed next.
			System.out.println(in.available());
			System.out.println(size);
	}
}
