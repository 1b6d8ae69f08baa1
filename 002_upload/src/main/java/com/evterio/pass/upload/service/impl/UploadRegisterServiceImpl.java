/*
 * Registers a file already placed in shared storage with a share service by posting JSON, then
 * returns its address under the configured domain. Only the overload taking an UploadShareRequest
 * does this; the other three return null. From ossMap, the decoded accessId is the storage id, the
 * decoded accessKey the base path, ossCode the service address and domain the URL prefix.
 */
package com.evterio.pass.upload.service.impl;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadShareRequest;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.service.UploadService;
import com.evterio.pass.upload.util.CodeUtil;
import com.evterio.pass.upload.util.FileUtil;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadRegisterServiceImpl implements UploadService {

	private static final UploadRegisterServiceImpl uploadRegisterServiceImpl=new UploadRegisterServiceImpl();
	
	private UploadRegisterServiceImpl(){}
	
	public static UploadRegisterServiceImpl getInstance(){
		return uploadRegisterServiceImpl;
	}
	
	@Override
	public UploadResponse upload(UploadRequest uploadRequest, Map<String, Object> ossMap, UploadOther uploadOther,
			String url) {
		return null;
	}

	@Override
	public UploadResponse upload(UploadRequest uploadRequest, Map<String, Object> ossMap, UploadOther uploadOther,
			File file) {
		return null;
	}



	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> ossMap,
			UploadStreamRequest streamRequest) {
		return null;
	}



	@Override
	/**
	 * 注册接口
	 */
	public UploadResponse upload(UploadRequest request, Map<String, Object> ossMap, UploadShareRequest uploadShareRequest) {
		String result="";
		UploadResponse  uploadResponse=new UploadResponse();
		String urlName="";
		String appCode=request.getAppCode();
		//去掉客户端传入appcode最后一个"_"之后的部分
		appCode=appCode.substring(0, appCode.lastIndexOf("_"));
		String companyId=request.getCompanyId();
		String userId=request.getUserId();
		try {
			String storageId=String.valueOf(ossMap.get("accessId"));
			String relativePath=String.valueOf(ossMap.get("accessKey"));
			String osscode=String.valueOf(ossMap.get("ossCode"));
			String pssShareUrl=FileUtil.getUrl(osscode);
			//组装注册参数
	        Map<String,Object> paramMap=new HashMap<>();
	        paramMap.put("storageId", CodeUtil.decoder3des(storageId));
	        //重新获取文件名称
	        urlName=FileUtil.getfileName(uploadShareRequest.getRelativePath());
	        // The separator follows the decoded base path: base "/srv/share" gives
	        // "/srv/share/c1/shop/u7/a.pdf", while a base without "/" joins the same parts with
	        // backslashes.
	        if(CodeUtil.decoder3des(relativePath).contains("/"))
	        {
	        	urlName=CodeUtil.decoder3des(relativePath)+"/"+companyId+"/"+appCode+"/"+userId+"/"+urlName;
	        }else
	        {
	        	  urlName=CodeUtil.decoder3des(relativePath)+"\\"+companyId+"\\"+appCode+"\\"+userId+"\\"+urlName;
	        }
	      
	        paramMap.put("name", uploadShareRequest.getName());
	        paramMap.put("relativePath", urlName);
	        paramMap.put("runNow", "1");
	        paramMap.put("accessToken", "accessToken");
	        paramMap.put("timeStamp", "123");
	        System.out.println("注册发送的接口为"+pssShareUrl+"参数为"+paramMap); 
	        result = HttpUtil.postJson(pssShareUrl, JsonUtil.map2Json(paramMap));  
	        System.out.println("返回结果"+result); 
	        // The reply's code must equal UploadContants.SUCCESS; this and any other failure in
	        // the block is recorded under the share name and rethrown with OSSUPLOAD_ERROR_CODE,
	        // the cause's message dropped.
	        if(!UploadContants.SUCCESS.equals(String.valueOf(new JSONObject(result).get("code")))){
	        	throw new UploadException("File upload failed！", UploadContants.OSSUPLOAD_ERROR_CODE);
	        }
		  } 
		   catch (Exception e) {
		    UploadPublicService.getInstance().saveErrorUpload(uploadShareRequest.getName(), request, "File upload failed！");
		    throw new UploadException("File upload failed！", UploadContants.OSSUPLOAD_ERROR_CODE);
		  } 
		
		String domain=FileUtil.getUrl(String.valueOf(ossMap.get("domain")));
		// The returned URL appends the full registered path, base path included, to the domain
		// prefix, and the size is reported as 0.
		String url=domain+urlName;
	    uploadResponse.setUrl(url);
	    uploadResponse.setSize(0);
		return uploadResponse;
	}
	
	public static void main(String[] args) {
		
	}
}
