/*
 * Eagerly created singleton facade that runs every upload through the same sequence. It validates
 * the request, optionally moves the static endpoint fields in UploadContants to a caller-given
 * host, and fetches the detail map. It then picks an UploadService by the map's "uploadMode",
 * records a start time and delegates the transfer. Finally it saves a record with the start and
 * end times and the file name. The five upload overloads differ only in the source (local file,
 * remote address or stream) and in where the optional host comes from. An endpoint override is
 * written to static fields, so it also applies to later calls that pass no host.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.util.DateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Upload {

	/**
	 * The private constructor leaves getInstance as the only way to obtain the instance.
	 */
	private static final Upload upload = new Upload();
	private Upload() {

	}
	public static Upload getInstance() {
		return upload;
	}

	/**
	 * This overload passes no host, so it uses whatever endpoints UploadContants holds now, which
	 * may have been set by an earlier call.
	 */
	public UploadResponse upload(File file,UploadRequest uploadRequest) {
		
		/**校验请求参数*/
		uploadRequest.checkParameter(file);

		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		// If the map has no "uploadMode" key, String.valueOf turns the null into the string
		// "null", and that string is what reaches the factory.
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadService uploadService=UploadServiceFactory.createUploadService(uploadMode);
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		// A fresh UploadOther supplies the defaults: null url, isDelete 0 and number 0.
		UploadResponse uploadResponse=uploadService.upload(uploadRequest,ossDetailMap,new UploadOther(),file);
		
		/**保存上传记录*/
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,file.getName()),uploadRequest);
		
		return uploadResponse;
	}
	
	public UploadResponse upload(File file,UploadRequest uploadRequest,UploadOther uploadOther) {
		
		/**校验请求参数*/
		uploadRequest.checkParameter(file);
		
		if (uploadOther.getUrl()!=null&&!"".equals(uploadOther.getUrl())) {
			UploadContants.GETOSSDETAILURL=UploadContants.PUBLICDETAIL.replace("ip", uploadOther.getUrl());
			UploadContants.SAVEFILEURL=UploadContants.PUBLICDSAVE.replace("ip", uploadOther.getUrl());
		}
		
	
		
		
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadService uploadService=UploadServiceFactory.createUploadService(uploadMode);
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		UploadResponse uploadResponse=uploadService.upload(uploadRequest,ossDetailMap,uploadOther,file);
		
		/**保存上传记录*/
		
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,file.getName()),uploadRequest);
		
		return uploadResponse;
	}
	
	/**
	 * Validation here makes network requests to the address before any upload detail is fetched.
	 */
	public UploadResponse upload(String url,UploadRequest uploadRequest) {
		
		/**校验请求参数*/
		uploadRequest.checkParameter(url);
		
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadService uploadService=UploadServiceFactory.createUploadService(uploadMode);
		
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		UploadResponse uploadResponse=uploadService.upload(uploadRequest,ossDetailMap,new UploadOther(),url);
		
		String fileName=url.substring(url.lastIndexOf("/")+1,url.length());
		
		/**保存上传记录*/
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,fileName),uploadRequest);
		
		return uploadResponse;
	}
	/**
	 * This works like the file overload with extras, except that the source is the remote address,
	 * and the record name comes from it.
	 */
	public UploadResponse upload(String url,UploadRequest uploadRequest,UploadOther uploadOther) {
		
		/**校验请求参数*/
		uploadRequest.checkParameter(url);
		
		if (uploadOther.getUrl()!=null&&!"".equals(uploadOther.getUrl())) {
			UploadContants.GETOSSDETAILURL=UploadContants.PUBLICDETAIL.replace("ip", uploadOther.getUrl());
			UploadContants.SAVEFILEURL=UploadContants.PUBLICDSAVE.replace("ip", uploadOther.getUrl());
		}
		
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadService uploadService=UploadServiceFactory.createUploadService(uploadMode);
		
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();
		
		UploadResponse uploadResponse=uploadService.upload(uploadRequest,ossDetailMap,uploadOther,url);
		
		String fileName=url.substring(url.lastIndexOf("/")+1,url.length());
		
		/**保存上传记录*/
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,fileName),uploadRequest);
		
		return uploadResponse;
	}
	
	/**
	 * Both the endpoint override and the validated stream come from the stream request;
	 * uploadRequest supplies only the identity used for the lookup and the save.
	 */
	public UploadResponse upload(UploadRequest uploadRequest,UploadStreamRequest uploadStreamRequest) {
		
		/**校验请求参数*/
		uploadStreamRequest.checkParameter(uploadStreamRequest.getInputStream());
		
		if (uploadStreamRequest.getUrl()!=null&&!"".equals(uploadStreamRequest.getUrl())) {
			UploadContants.GETOSSDETAILURL=UploadContants.PUBLICDETAIL.replace("ip", uploadStreamRequest.getUrl());
			UploadContants.SAVEFILEURL=UploadContants.PUBLICDSAVE.replace("ip", uploadStreamRequest.getUrl());
		}
		
		/**获取上传方式*/
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
	
		String uploadMode=String.valueOf(ossDetailMap.get("uploadMode"));
		
		UploadService uploadService=UploadServiceFactory.createUploadService(uploadMode);
		
		/**文件上传开始时间*/
		String startTime=DateUtil.getCurrentTime();

		UploadResponse uploadResponse=uploadService.upload(uploadRequest,ossDetailMap,uploadStreamRequest);
		
		// The name "clip" with suffix "mp4" gives "clip.mp4".
		String fileName=uploadStreamRequest.getName()+"."+uploadStreamRequest.getSuffix();
		
		/**保存上传记录*/
		UploadPublicService.getInstance().saveFileUpload(uploadResponse,saveMapDetail(startTime,fileName),uploadRequest);
		
		return uploadResponse;
	}
	
	/**
	 * The end time is taken when this method is called, which is after the transfer returns and
	 * before the save. Status is always "1".
	 */
	public Map<String,Object> saveMapDetail(String startTime,String fileName){
		
		Map<String,Object> map=new HashMap<String,Object>();
		String endtime=DateUtil.getCurrentTime();
		map.put("status", "1");
		map.put("startTime", startTime);
		map.put("endTime", endtime);
		map.put("name", fileName);
		return map;
	}
	
	
	/**
	 * The substring starts at the dot, so "11.mp4" prints ".mp4" with the dot included.
	 */
	public static void main(String[] args) {
		
		String fileName="11.mp4";
		
		String suffix=fileName.substring(fileName.lastIndexOf("."), fileName.length());
		
		System.out.println(suffix);
		
	}
	
}
