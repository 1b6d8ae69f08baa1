/*
 * Offers one shared entry point for uploads from a local file, a URL, a stream or an already
 * stored file. Each path runs the same sequence: validate the request, optionally pass the
 * UploadOther or stream request to FileUtil.chanageUrl, and fetch the storage detail map from
 * UploadPublicService. It then picks an UploadService from the map's uploadMode, uploads, and
 * records the result with saveFileUpload. The only state is the eagerly created singleton; each
 * call works on its own map and request objects.
 */
package com.evterio.pass.upload.main;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadShareRequest;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.service.UploadService;
import com.evterio.pass.upload.service.UploadServiceFactory;
import com.evterio.pass.upload.util.DateUtil;
import com.evterio.pass.upload.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件
 */
public class Upload {
	/**
	 * Created when the class loads. The private constructor keeps this the only instance.
	 */
	private static final Upload upload = new Upload();
	
	private Upload(){
		
	}
	public static Upload getInstance(){
		return upload;
	}
	/**
	 * 上传服务
	 */
	public UploadResponse upload(File file,UploadRequest uploadRequest) {
		// Validation runs before any remote call, so a bad request fails without contacting the
		// detail service.
		uploadRequest.checkParameter(file);
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
		// String.valueOf turns a missing uploadMode key into the text "null", and that text is
		// what the factory then receives.
		String uploadMode = String.valueOf(ossDetailMap.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		// The start time is taken after the detail lookup and the service choice. saveMapDetail
		// takes the end time after upload returns, so the recorded span covers only the storage
		// upload.
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse =uploadService.upload(uploadRequest,ossDetailMap,new UploadOther(),file);
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime, file.getName()),uploadRequest);
		return uploadResponse;
	}
	
	/**
	 * 上传服务
	 */
	public UploadResponse upload(File file,UploadRequest uploadRequest,UploadOther uploadOther) {
		uploadRequest.checkParameter(file);
		FileUtil.chanageUrl(uploadOther);
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(ossDetailMap.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse =uploadService.upload(uploadRequest,ossDetailMap,uploadOther,file);
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime, file.getName()),uploadRequest);
		return uploadResponse;
	}
	
	public UploadResponse upload(String url,UploadRequest uploadRequest) {
		uploadRequest.checkParameter(url);
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(ossDetailMap.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse =uploadService.upload(uploadRequest,ossDetailMap,new UploadOther(),url);
		String fileName = url.substring(url.lastIndexOf("/")+1,url.length());
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,fileName),uploadRequest);
		return uploadResponse;
	}
	public UploadResponse upload(String url,UploadRequest uploadRequest,UploadOther uploadOther) {
		uploadRequest.checkParameter(url);
		FileUtil.chanageUrl(uploadOther);
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(ossDetailMap.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse =uploadService.upload(uploadRequest,ossDetailMap,uploadOther,url);
		String fileName = url.substring(url.lastIndexOf("/")+1,url.length());
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,fileName),uploadRequest);
		return uploadResponse;
	}
	/**
	 * Only the stream request is validated here. The identifiers in uploadRequest go to
	 * getOssDetail without being checked by this method.
	 */
	public UploadResponse upload(UploadRequest uploadRequest,UploadStreamRequest uploadStreamRequest) {
		uploadStreamRequest.checkParameter(uploadStreamRequest.getInputStream());
		FileUtil.chanageUrl(uploadStreamRequest);
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(ossDetailMap.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse =uploadService.upload(uploadRequest,ossDetailMap,uploadStreamRequest);
		// Builds the recorded name from name and suffix, so "clip" and "mp4" give "clip.mp4". The
		// suffix is therefore expected without its dot.
		String fileName = uploadStreamRequest.getName()+"."+uploadStreamRequest.getSuffix();
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,fileName),uploadRequest);
		return uploadResponse;
	}
	public UploadResponse upload(UploadRequest request,UploadShareRequest uploadShareRequest,UploadOther uploadOther) {
		uploadShareRequest.checkParameter();
		FileUtil.chanageUrl(uploadOther);
		// A fresh request is built, so the caller's request is left unchanged. Its appCode gets
		// the share type appended, so "app" and "share" give "app_share". This copy is used for
		// the detail lookup, the upload and the save.
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setCompanyId(request.getCompanyId());
		uploadRequest.setUserId(request.getUserId());
		uploadRequest.setAppCode(request.getAppCode()+"_"+uploadShareRequest.getType());
		Map<String,Object> ossDetailMap =UploadPublicService.getInstance().getOssDetail1(uploadRequest,uploadShareRequest.getType());
		String uploadMode = String.valueOf(ossDetailMap.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse =uploadService.upload(uploadRequest,ossDetailMap,uploadShareRequest);
		// The relative path, not the name, is recorded as the file name.
		String fileName = uploadShareRequest.getRelativePath();
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, saveMapDetail(startTime,fileName),uploadRequest);
		return uploadResponse;
	}
	/**
	 * status is always "1". endTime is read at call time, so this must be called after the upload
	 * finishes for the recorded span to be correct.
	 */
	public Map<String,Object> saveMapDetail(String startTime,String fileName){
		Map<String,Object> map = new HashMap<>();
		String endtime =  DateUtil.getCurrentTime();
		map.put("status","1");
		map.put("startTime",startTime);
		map.put("endTime",endtime);
		map.put("name",fileName);
		return map;
	}
	private static  void main(String[] args){
		  String fileName = "11.mp4";
		  // The suffix keeps its dot: "11.mp4" prints ".mp4".
		  String  suffix = fileName.substring(fileName.lastIndexOf("."),fileName.length());
		System.out.println(suffix);
	}
}
