/*
 * Plain mutable holder for an upload's result, filled through setters and read through getters;
 * nothing is checked, so unset fields stay null or 0.
 */
package com.evterio.pass.upload.domin;

/**
 * 上传返回结果
 * */
public class UploadResponse {

	/**文件访问地址**/
	private String url;
	
	/**文件md5(或存储返回的ETag)**/
	private String md5;
	
	/**文件大小**/
	private long size;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
}
