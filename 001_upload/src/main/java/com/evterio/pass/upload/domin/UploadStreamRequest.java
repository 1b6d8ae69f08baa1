/*
 * Holds the parameters for a stream upload, set and read through plain accessors with no checks of
 * their own. checkParameter is the only validation and throws UploadException with the file error
 * message and code.
 */
package com.evterio.pass.upload.domin;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;

import java.io.InputStream;

/**
 * 文件流上传请求参数
 * */
public class UploadStreamRequest {

	/**文件流**/
	private InputStream inputStream;
	
	/**文件大小**/
	private long size;
	
	/**文件名称**/
	private String name;
	
	/**文件后缀**/
	private String suffix;
	
	/**服务地址, 用于替换接口地址中的 ip**/
	private String url;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Checks the stream passed in, not the inputStream field, so callers must pass the stream they
	 * mean to upload; any non-null stream passes, even an empty one.
	 */
	public void checkParameter(InputStream inputStream) {
		
		if (inputStream == null) {
			throw new UploadException(UploadContants.FILE_ERROR_MESSAGE, UploadContants.FILE_ERROR_CODE);
		}
	}
	
}
