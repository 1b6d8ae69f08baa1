/*
 * Runtime exception that keeps an error message and an error code apart. getMessage joins them
 * into one text, so logs and stack traces show both.
 */
package com.evterio.pass.upload.common;

public class UploadException extends RuntimeException{
	
	private static final long serialVersionUID = 4124044370194493318L;
	private String errorMessage;
	private String errorCode;
	public UploadException(){}
	
	public UploadException(String errorMessage){ 
		this(errorMessage, null, null);
	}
	
	public UploadException(Throwable cause){
		this(null, null, cause);
	}
	
	public UploadException(String errorMessage, Throwable cause){
		this(errorMessage, null, cause);
	}
	
	public UploadException(String errorMessage, String errorCode){
		this(errorMessage, errorCode, null);
	}
	
	public UploadException(String errorMessage, String errorCode, Throwable cause){
		// The superclass message is left null because the overridden getMessage builds the visible
		// text; the cause is still chained.
		super(null, cause);
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}
	
	@Override
	public String getMessage() {
		// For example, FILE_ERROR_MESSAGE with code "10004" gives "File path does not
		// exist！\n[ErrorCode]: 10004". A null part prints as "null".
		return new StringBuilder()
		.append(this.getErrorMessage()).append("\n[ErrorCode]: ").append(getErrorCode()).toString();
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorCode(){
		return errorCode;
	}
}
