/*
 * Optional extras for an upload: a service address, a delete flag, a UUID name, a JSON string and
 * a sequence number. Upload reads only url itself; a non-empty value is put in place of "ip" in
 * the endpoint templates.
 */
package com.evterio.pass.upload.domin;

/**
 * 其他封装类
 * */
public class UploadOther {

	/**服务地址, 用于替换接口地址中的 ip**/
	private String url;
	
	/**是否删除 1是  2否**/
	private int isDelete;
	
	/**上传文件UUID*/
	private String uuidName;
	
	/**其他参数(JSON)**/
	private String otherJson;
	
	/**序列号**/
	private int number;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public String getUuidName() {
		return uuidName;
	}

	public void setUuidName(String uuidName) {
		this.uuidName = uuidName;
	}

	/**
	 * The field defaults to 0 when it is never set, and 0 is neither of the defined flag values 1
	 * and 2.
	 */
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getOtherJson() {
		return otherJson;
	}

	public void setOtherJson(String otherJson) {
		this.otherJson = otherJson;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	
	
}
