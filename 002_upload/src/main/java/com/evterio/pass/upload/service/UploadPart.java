/*
 * Entry point for multipart uploads, held as a single shared instance. Each uploadPart overload
 * copies the part request's app code, company id and user id into a new UploadRequest. It fetches
 * the storage detail for that request and lets UploadPartServiceFactory pick the UploadPartService
 * for its "uploadMode". It then uploads between two timestamps and posts one success record for
 * that part. The overloads taking an UploadOther first rewrite the endpoint constants in
 * UploadContants that UploadPublicService reads for both the lookup and the record.
 */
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

public class UploadPart {

	private static final UploadPart uploadPart = new UploadPart();

	private UploadPart() {
	}

	public static UploadPart getInstance() {
		return uploadPart;
	}
	
	/**
	 * 文件对象的上传接口
	 * 
	 * @param file
	 * @param uploadPartRequest
	 *            :文件分片上传对象
	 * @return
	 */
	public UploadResponse uploadPart(File file, UploadPartRequest uploadPartRequest) {
		//非空参数验证
		uploadPartRequest.checkParameter(file);
		// UploadPublicService works on UploadRequest, so the part request's identity fields are
		// copied into one. The same object serves the lookup and the record.
		UploadRequest uploadRequest =new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadPartService uploadService = UploadPartServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadPartRequest, mapDetail,new UploadOther(), file);
		// Each part is recorded separately, under the file name, two spaces and the part number;
		// part 3 of "movie.mp4" gives "movie.mp4  3".
		Map<String, Object> mapUpload = saveMapDetail(startTime, uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber());
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	
	/**
	 * 文件对象的上传接口
	 * 
	 * @param file
	 * @param uploadPartRequest
	 *            :文件分片上传对象
	 * @return
	 */
	public UploadResponse uploadPart(File file, UploadPartRequest uploadPartRequest,UploadOther uploadOther) {
		//非空参数验证
		uploadPartRequest.checkParameter(file);
		//用指定地址替换服务接口中的ip
		if(uploadOther.getUrl()!=null){
			// Both templates have their "ip" text replaced by the given address, and the results
			// are written back to static fields. The change therefore stays for every later call
			// in the process, including Upload and other threads. String.replace swaps every
			// occurrence of "ip", and a null URL leaves the previous values in place.
			UploadContants.GETOSSDETAILURL =UploadContants.PUBLICDETAIL.replace("ip", uploadOther.getUrl());
			UploadContants.SAVEFILEURL =UploadContants.PUBLICDSAVE.replace("ip", uploadOther.getUrl());
		}
		UploadRequest uploadRequest =new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadPartService uploadService = UploadPartServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadPartRequest, mapDetail,uploadOther, file);
		Map<String, Object> mapUpload = saveMapDetail(startTime, uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber());
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	
	/**
	 * No file is passed: the service receives only the part request and the detail map, and no
	 * checkParameter call is made here.
	 */
	public UploadResponse uploadPart(UploadPartRequest uploadPartRequest) {
		UploadRequest uploadRequest =new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadPartService uploadService = UploadPartServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadPartRequest, mapDetail);
		Map<String, Object> mapUpload = saveMapDetail(startTime, uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber());
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	
	/**
	 * 分片上传接口
	 * 
	 * @param uploadPartRequest
	 *            :文件分片上传对象
	 * @param uploadOther
	 * @return
	 */
	public UploadResponse uploadPart(UploadPartRequest uploadPartRequest,UploadOther uploadOther) {
		System.out.println("上传分片了");
		//用指定地址替换服务接口中的ip
		if(uploadOther.getUrl()!=null){
			// This endpoint rewrite is the only use of uploadOther in this overload; the service
			// call below gets just the part request and the detail map.
			UploadContants.GETOSSDETAILURL =UploadContants.PUBLICDETAIL.replace("ip", uploadOther.getUrl());
			UploadContants.SAVEFILEURL =UploadContants.PUBLICDSAVE.replace("ip", uploadOther.getUrl());
		}
		UploadRequest uploadRequest =new UploadRequest();
		uploadRequest.setAppCode(uploadPartRequest.getAppCode());
		uploadRequest.setCompanyId(uploadPartRequest.getCompanyId());
		uploadRequest.setUserId(uploadPartRequest.getUserId());
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadPartService uploadService = UploadPartServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadPartRequest, mapDetail);
		Map<String, Object> mapUpload = saveMapDetail(startTime, uploadPartRequest.getFileName()+"  "+uploadPartRequest.getPartNumber());
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	

	/**
	 * Same record layout as Upload.saveMapDetail: status "1", the caller's start time, an end time
	 * read now, and the part name.
	 */
	public Map<String, Object> saveMapDetail(String startTime, String fileName) {
		Map<String, Object> map = new HashMap<String, Object>();
		String	endtime = DateUtil.getCurrentTime();
		map.put("status", "1");
		map.put("startTime", startTime);
		map.put("endTime", endtime);
		map.put("name",fileName);
		return map;
	}
}
