package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.util.DateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton entry for part uploads. Each part is recorded on its own, named as the group fileName
 * plus two spaces and the partNumber, for example "movie  3".
 */
public class UploadPart {
	
private static final UploadPart uploadPart = new UploadPart();
	
	private UploadPart() {

	}
	public static UploadPart getInstance() {
		return uploadPart;
	}
	
	public UploadResponse uploadPart(File file,UploadPartRequest uploadPartRequest) {
		
		/**校验请求参数*/
		uploadPartRequest.checkParameter(file);

		// Only the three identity fields are copied, because getOssDetail and saveFileUpload take
		// an UploadRequest.
		UploadRequest uploadRequest=new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		// A missing uploadMode key becomes the string "null" before it reaches the factory.
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadPartService uploadService=UploadPartServiceFactory.createUploadService(uploadMode);
		
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		UploadResponse uploadResponse=uploadService.upload(uploadPartRequest,ossDetailMap,new UploadOther(),file);
		
		/**保存上传记录*/

		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,uploadPartRequest.getFileName()+" "+" "+uploadPartRequest.getPartNumber()),uploadRequest);
		
		return uploadResponse;
	}
	
	public UploadResponse uploadPart(File file,UploadPartRequest uploadPartRequest,UploadOther uploadOther) {
		
		/**校验请求参数*/
		uploadPartRequest.checkParameter(file);
		
		// Unlike Upload, only null is skipped here. An empty url still rewrites both static
		// addresses, and the new host stays for later calls.
		if (uploadOther.getUrl()!=null) {
			UploadContants.GETOSSDETAILURL=UploadContants.PUBLICDETAIL.replace("ip", uploadOther.getUrl());
			UploadContants.SAVEFILEURL=UploadContants.PUBLICDSAVE.replace("ip", uploadOther.getUrl());
		}
		
		UploadRequest uploadRequest=new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		
		
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadPartService uploadService=UploadPartServiceFactory.createUploadService(uploadMode);
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		UploadResponse uploadResponse=uploadService.upload(uploadPartRequest,ossDetailMap,uploadOther,file);
		
		/**保存上传记录*/
		
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber()),uploadRequest);
		
		return uploadResponse;
	}
	
	
	/**
	 * There is no checkParameter call here, so the identity fields go to getOssDetail exactly as
	 * given.
	 */
	public UploadResponse uploadPart(UploadPartRequest uploadPartRequest) {
		
		UploadRequest uploadRequest=new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		
			
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadPartService uploadService=UploadPartServiceFactory.createUploadService(uploadMode);
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		// File-less variant. The record is still saved with status "1" once this returns.
		UploadResponse uploadResponse=uploadService.upload(uploadPartRequest,ossDetailMap);
		
		/**保存上传记录*/
		
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber()),uploadRequest);
		
		return uploadResponse;
	}
	
	
	public UploadResponse uploadPart(UploadPartRequest uploadPartRequest,UploadOther uploadOther) {
		
		
		// The same null-only rule as the file overload. The rewrite also outlives this call.
		if (uploadOther.getUrl()!=null) {
			UploadContants.GETOSSDETAILURL=UploadContants.PUBLICDETAIL.replace("ip", uploadOther.getUrl());
			UploadContants.SAVEFILEURL=UploadContants.PUBLICDSAVE.replace("ip", uploadOther.getUrl());
		}
		
		UploadRequest uploadRequest=new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		
		
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadPartService uploadService=UploadPartServiceFactory.createUploadService(uploadMode);
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		UploadResponse uploadResponse=uploadService.upload(uploadPartRequest,ossDetailMap);
		
		/**保存上传记录*/
		
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber()),uploadRequest);
		
		return uploadResponse;
	}

	public Map<String,Object> saveMapDetail(String startTime,String fileName){
		
		Map<String,Object> map=new HashMap<String,Object>();
		String endtime=DateUtil.getCurrentTime();
		map.put("status", "1");
		map.put("startTime", startTime);
		map.put("endTime", endtime);
		map.put("name", fileName);
		return map;
	}
	
	public static void main(String[] args) {
		
		String fileName="11.mp4";
		
		String suffix=fileName.substring(fileName.lastIndexOf("."), fileName.length());
		
		System.out.println(suffix);
		
	}
}
