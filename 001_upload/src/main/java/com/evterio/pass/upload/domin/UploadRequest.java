/*
 * Identity parameters for a single upload, with two checks: one for a local file and one for a
 * remote address. Each check tests the source first and then appCode, companyId and userId. The
 * first failure is thrown as an UploadException built from the codes in UploadContants. Upload
 * calls the check that matches its overload before it fetches any upload details.
 */
package com.evterio.pass.upload.domin;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * 上传请求参数
 * */
public class UploadRequest {
	/**应用id*/
	private String appCode;
	
	/**企业id*/
	private String companyId;
	
	/**用户id*/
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

	/**
	 * A missing file is reported before any missing identifier.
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
	}
	

	/**
	 * Checks the remote source with real network requests. The address must parse, must open and
	 * close a stream, and must not report a length of 0; only then are the identifiers checked.
	 */
	public void  checkParameter(String url){
		
		if (url==null||"".equals(url)) {
			throw new UploadException(UploadContants.FILE_ERROR_MESSAGE, UploadContants.FILE_ERROR_CODE);
		}else {
			/**校验文件地址**/
			URL fileUrl=null;
			// Every exception in this block is turned into the same FILE error with no cause
			// attached. This includes a malformed address, an IO failure and the zero-length
			// UploadException thrown below.
			try {
				fileUrl = new URL(url);
				
				/**打开输入流, 校验地址可访问**/
		        fileUrl.openStream().close();
		        
		        // A second connection is opened only to read Content-Length, and its stream is
		        // closed once the header has been read.
		        URLConnection connection=fileUrl.openConnection();
		        long size=connection.getContentLength();
		        connection.getInputStream().close();
		        // A length of 0 throws. A length of 1048576 passes, and so does -1, which means
		        // the header was absent.
		        if(0==size) {
		        	throw new UploadException(UploadContants.FILE_ERROR_MESSAGE, UploadContants.FILE_ERROR_CODE);
		        }
					
			} catch (Exception e) {
				throw new UploadException(UploadContants.FILE_ERROR_MESSAGE, UploadContants.FILE_ERROR_CODE);
			}
		}
		
		// The identifiers are checked only after the network checks succeed, so an unreachable
		// address is reported ahead of a missing appCode.
		if (appCode == null|| "".equals(appCode)) {
			throw new UploadException(UploadContants.APPCODE_ERROR_MESSAGE, UploadContants.APPCODE_ERROR_CODE);
		}
		
		if (companyId == null|| "".equals(companyId)) {
			throw new UploadException(UploadContants.CONMPANY_ERROR_MESSAGE, UploadContants.CONMPANY_ERROR_CODE);
		}
			
		if (userId == null|| "".equals(userId)) {
			throw new UploadException(UploadContants.USERID_ERROR_MESSAGE, UploadContants.USERID_ERROR_CODE);
		}
		
		
	}
	
	/**
	 * Probe that prints the buffered bytes available and the reported Content-Length for a fixed
	 * address.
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
