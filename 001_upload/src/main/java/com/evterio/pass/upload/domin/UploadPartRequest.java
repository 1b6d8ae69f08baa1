/*
 * Identity and chunk parameters for a multipart upload. checkParameter checks them against a local
 * file before the request is used. The checks run in a fixed order and throw UploadException at
 * the first failure, so a caller sees only one problem at a time. UploadPartService takes this
 * type as its request.
 */
package com.evterio.pass.upload.domin;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;

/**
 * 分片上传请求参数
 * */
public class UploadPartRequest {

	/**应用id*/
	private String appCode;
	
	/**企业id*/
	private String companyId;
	
	/**用户id*/
	private String userId;

	/**分片序号*/
	private int partNumber;
	
	/**分片总数*/
	private int partNums;
	
	/**分片组名称*/
	private String fileName;
	
	/**是否完成**/
	private int isComplete;
	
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

	public int getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	public int getPartNums() {
		return partNums;
	}

	public void setPartNums(int partNums) {
		this.partNums = partNums;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(int isComplete) {
		this.isComplete = isComplete;
	}

	/**
	 * The order is: the file exists, then appCode, companyId and userId are not null or empty,
	 * then both part counts are nonzero, then fileName is not null or empty. A null file throws
	 * NullPointerException from exists() before any UploadException is raised.
	 */
	public void  checkParameter(File file){
		
		if(!file.exists()) {
			throw new UploadException(UploadContants.FILE_ERROR_MESSAGE, UploadContants.FILE_ERROR_CODE);
		}
		
		if (appCode == null|| "".equals(appCode)) {
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE, UploadContants.APPCODE_ERROR_CODE);
		}
		
		if (companyId == null|| "".equals(companyId)) {
			throw new UploadException(UploadContants.CONMPANY_ERROR_MESSAGE, UploadContants.CONMPANY_ERROR_CODE);
		}
			
		if (userId == null|| "".equals(userId)) {
			throw new UploadException(UploadContants.USERID_ERROR_MESSAGE, UploadContants.USERID_ERROR_CODE);
		}
		
		// Only 0 is rejected here. Negative values pass, and partNumber is not compared with
		// partNums.
		if (partNumber == 0) {
			throw new UploadException("partNumber identification parameters can not be 0", UploadContants.USERID_ERROR_CODE);
		}
		
		if (partNums == 0) {
			throw new UploadException("partNums identification parameters can not be 0", UploadContants.USERID_ERROR_CODE);
		}
		
		if (fileName == null|| "".equals(fileName)) {
			throw new UploadException("fileName identification parameters can not be empty！", UploadContants.USERID_ERROR_CODE);
		}
		
		
	}
	/**
	 * Standalone probe against a fixed address. It prints the bytes available in the buffered
	 * stream, then the Content-Length header value, which URLConnection reports as -1 when the
	 * header is absent.
	 */
	public static void main(String[] args) throws Exception {
		
		URL url=null;
		
		url = new URL("http://media.example/onair/vms/demo/92418EC0FCFA43F1B66BC302B4EEF281111.mp4");
		long size=url.openConnection().getContentLength();
		
		
		BufferedInputStream in = new BufferedInputStream(url.openStream());
		System.out.println(in.available());
		System.out.println(size);
		 
	}
	
}
