/*
 * Carries the identifiers and part counters for one piece of a multi-part upload, and validates
 * them before use. checkParameter covers a local file plus the three identifiers. checkParameter2
 * covers the identifiers, the part counters and the file name. Each method throws UploadException
 * on the first field that fails.
 */
package com.evterio.pass.upload.domin;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;

import java.io.File;

public class UploadPartRequest {
	private String appCode;
	private String companyId;
	private String userId;
	private int partNumber;
	private int partNums;
	private String fileName;
	/**
	 * Not read by either check, so any int value is accepted here.
	 */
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
	 * The file is checked first, so a missing file hides any missing identifiers. file must not be
	 * null, because exists() is called on it directly.
	 */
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
	 * Unlike checkParameter, this needs no File. It rejects only a value of exactly 0 for
	 * partNumber and partNums, so negative values pass. The order of checks decides which error is
	 * reported when several fields are missing.
	 */
	public void checkParameter2() {
		if(appCode == null || "".equals(appCode) ){
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE,UploadContants.APPCODE_ERROR_CODE);
		}
		if(companyId == null || "".equals(companyId) ){
			throw new UploadException(UploadContants.CONMPANY_ERROR_MESSAGE,UploadContants.CONMPANY_ERROR_CODE);
		}
		if(userId == null || "".equals(userId) ){
			throw new UploadException(UploadContants.USERID_ERROR_MESSAGE,UploadContants.USERID_ERROR_CODE);
		}
		if(partNumber == 0){
			throw new UploadException("partNumber identification parameters can not be 0",UploadContants.ONAIRDOWN_NOT_INPUT);
		}
		if(partNums == 0){
			throw new UploadException("partNums identification parameters can not be 0",UploadContants.ONAIRDOWN_NOT_INPUT);
		}
		if(fileName == null || "".equals(fileName) ){
			throw new UploadException("fileName identification parameters can not be empty！",UploadContants.ONAIRDOWN_NOT_INPUT);
		}
	}
}
