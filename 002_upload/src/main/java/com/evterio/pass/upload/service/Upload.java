/*
 * Entry point for whole-file uploads, held as a single shared instance. Every public upload
 * overload runs the same sequence. It validates the input and asks UploadPublicService for the
 * request's storage detail. UploadServiceFactory then picks the UploadService matching its
 * "uploadMode", and the upload runs between two timestamps. Last, a success record built by
 * saveMapDetail is posted. Overloads taking an UploadOther or stream request hand it to
 * FileUtil.chanageUrl before any remote call.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadShareRequest;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.util.DateUtil;
import com.evterio.pass.upload.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Upload {

	private static final Upload upload = new Upload();

	private Upload() {
	}

	public static Upload getInstance() {
		return upload;
	}

	/**
	 * 文件对象的上传接口
	 * 
	 * @param file
	 * @param uploadRequest
	 *            :上传文件基础对象
	 * @return
	 */
	public UploadResponse upload(File file, UploadRequest uploadRequest) {
		//非空参数验证
		uploadRequest.checkParameter(file);
		// The detail map drives the rest: its uploadMode picks the implementation, and the whole
		// map goes to it. A missing key makes String.valueOf yield the text "null", which the
		// factory rejects.
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		// Taken before the upload; the end time is read inside saveMapDetail afterwards, so the
		// record spans the transfer.
		String startTime = DateUtil.getCurrentTime();
		// Without an UploadOther, this overload passes a newly constructed one, so the
		// implementation never receives null here.
		UploadResponse uploadResponse = uploadService.upload(uploadRequest, mapDetail,new UploadOther(), file);
		Map<String, Object> mapUpload = saveMapDetail(startTime, file.getName());
		// saveFileUpload throws when posting the record fails, so the caller gets an exception
		// even though the file was already uploaded.
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, mapUpload, uploadRequest);
		return uploadResponse;
	}
	
	/**
	 * 文件对象的上传接口
	 * 
	 * @param file
	 * @param uploadRequest
	 *            :上传文件基础对象
	 * @return
	 */
	public UploadResponse upload(File file, UploadRequest uploadRequest,UploadOther uploadOther) {
		//非空参数验证
		uploadRequest.checkParameter(file);
		FileUtil.chanageUrl(uploadOther);
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadResponse = uploadService.upload(uploadRequest, mapDetail,uploadOther, file);
		Map<String, Object> mapUpload = saveMapDetail(startTime, file.getName());
		UploadPublicService.getInstance().saveFileUpload(uploadResponse, mapUpload, uploadRequest);
		return uploadResponse;
	}

	/**
	 * 字符串路径的上传接口
	 * 
	 * @param url
	 * @param uploadRequest
	 *            :上传文件基础对象
	 * @return
	 */

	public UploadResponse upload(String url, UploadRequest uploadRequest) {
		//非空参数验证
		uploadRequest.checkParameter(url);
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadRequest, mapDetail,new UploadOther(), url);
		// The record name is the text after the last slash. For "dir/sub/a.png", lastIndexOf gives
		// 7 and the name is "a.png". A string without a slash gives -1 + 1 = 0, so the whole
		// string is kept.
		String	name =url.substring(url.lastIndexOf("/")+1,url.length());
		Map<String, Object> mapUpload = saveMapDetail(startTime, name);
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	
	/**
	 * 字符串路径的上传接口
	 * 
	 * @param url
	 * @param uploadRequest
	 *            :上传文件基础对象
	 * @return
	 */

	public UploadResponse upload(String url, UploadRequest uploadRequest,UploadOther uploadOther) {
		//非空参数验证
		uploadRequest.checkParameter(url);
		FileUtil.chanageUrl(uploadOther);
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadRequest, mapDetail,uploadOther, url);
		String	name =url.substring(url.lastIndexOf("/")+1,url.length());
		Map<String, Object> mapUpload = saveMapDetail(startTime, name);
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	
	/**
	 * 流文件上传
	 * @param uploadRequest
	 * @param uploadStreamRequest
	 * @return
	 */
	public UploadResponse upload(UploadRequest uploadRequest,UploadStreamRequest uploadStreamRequest){
		uploadStreamRequest.checkParameter(uploadStreamRequest.getInputStream());
		FileUtil.chanageUrl(uploadStreamRequest);
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadRequest, mapDetail,uploadStreamRequest);
		// Stream uploads have no file, so the name is rebuilt from name and suffix; name "clip"
		// with suffix "mp4" gives "clip.mp4".
		String	name =uploadStreamRequest.getName()+"."+uploadStreamRequest.getSuffix();
		Map<String, Object> mapUpload = saveMapDetail(startTime, name);
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}
	
	/**
	 * Share uploads look up storage under a derived app code, so a copy of the request gets
	 * appCode + "_" + type. App "docs" with type "pdf" queries "docs_pdf". The copy is used for
	 * the lookup and the record, the caller's request is left as is, and the record name is the
	 * relative path as given.
	 */
	public UploadResponse upload(UploadRequest request,UploadShareRequest uploadShareRequest,UploadOther uploadOther){
		uploadShareRequest.checkParameter();
		FileUtil.chanageUrl(uploadOther);
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setCompanyId(request.getCompanyId());
		uploadRequest.setUserId(request.getUserId());
		uploadRequest.setAppCode(request.getAppCode()+"_"+uploadShareRequest.getType());
		Map<String, Object> mapDetail = UploadPublicService.getInstance().getOssDetail(uploadRequest);
		String uploadMode = String.valueOf(mapDetail.get("uploadMode"));
		UploadService uploadService = UploadServiceFactory.createUploadService(uploadMode);
		String startTime = DateUtil.getCurrentTime();
		UploadResponse uploadServiceResponse = uploadService.upload(uploadRequest, mapDetail,uploadShareRequest);
		String	name =uploadShareRequest.getRelativePath();
		Map<String, Object> mapUpload = saveMapDetail(startTime, name);
		UploadPublicService.getInstance().saveFileUpload(uploadServiceResponse, mapUpload, uploadRequest);
		return uploadServiceResponse;
	}

	/**
	 * Builds the success record: status "1" (saveErrorUpload uses "2"), the caller's start time,
	 * an end time read now, and the name. saveFileUpload adds size, md5 and url before posting.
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
	
	private static void main(String[] args) {
		String name = "11.mp4";
		String suffix = name.substring(name.lastIndexOf("."),name.length());
		System.out.println(suffix);
	}
}
