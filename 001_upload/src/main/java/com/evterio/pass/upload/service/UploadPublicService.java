/*
 * Shared singleton that talks to the backend over HTTP POST. It fetches storage settings for a
 * request and records successful or failed uploads. Each method builds its endpoint by
 * substituting the UploadRequest's appCode, companyId and userId into a template URL from
 * UploadContants, so null values there make String.replace throw NullPointerException.
 * getOssDetail calls saveErrorUpload before throwing, so failures to fetch settings are also
 * recorded remotely.
 */
package com.evterio.pass.upload.service;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPublicService {

	/**
	 * 对象
	 */
	private static final UploadPublicService uploadPublicService = new UploadPublicService();
	
	/**
	 * 私有
	 */
	private UploadPublicService(){
	}
	
	/**
	 * 获取对象
	 * 
	 * @return UploadPublicService
	 */
	public static UploadPublicService getInstance(){
		
		return uploadPublicService;
	}
	
	/**
	 * 保存文件上传结果
	 * @param uploadResponse
	 * @param result
	 * @param uploadRequest 
	 */
	public void saveFileUpload(UploadResponse uploadResponse,Map<String,Object> result, UploadRequest uploadRequest){
		// Adds size, md5 and url from the response to the caller's map in place, then posts the
		// whole map as JSON. Any failure is wrapped in UploadException with SAVEUPLOAD_ERROR_CODE,
		// and the cause message is dropped.
		try {
		
			result.put("size", uploadResponse.getSize());
			result.put("md5", uploadResponse.getMd5());
			if(uploadResponse.getUrl() == null){
				// A missing url is stored as the placeholder "---", so the field is always present
				// in the posted record.
				result.put("url", "---");
			}else{
				result.put("url", uploadResponse.getUrl());
			}
			
			String url = UploadContants.SAVEFILEURL.replace("appCode", uploadRequest.getAppCode()).replace("companyId",uploadRequest.getCompanyId()).replace("userId",uploadRequest.getUserId());
			HttpUtil.sendPost(url,JsonUtil.map2Json(result));
			
		} catch (Exception e) {

			throw new UploadException("Save upload failed！", UploadContants.SAVEUPLOAD_ERROR_CODE);
		}
	}

	
	/**
	 * 保存失败日志
	 * @param string
	 * @param uploadRequest
	 */
	public void saveErrorUpload(String fileName, UploadRequest uploadRequest,String message) {
		
		try {
			Map<String,Object> result = new HashMap<String,Object>();
			// Status "2" and the zeroed size, md5 and url fields form a fixed failure record.
			// Unlike saveFileUpload, the map is created here rather than supplied by the caller.
			result.put("status","2");
			result.put("name",fileName);
			result.put("errorMessage",message);
			result.put("size", 0L);
			result.put("md5", "0");
			result.put("url", "null");
			
			// Uses the same template as saveFileUpload, with its "saveUpload" segment changed to
			// "saveErroeUpload" to reach the error endpoint.
			String url = UploadContants.SAVEFILEURL.replace("appCode", uploadRequest.getAppCode()).replace("companyId",uploadRequest.getCompanyId()).replace("userId",uploadRequest.getUserId()).replace("saveUpload","saveErroeUpload");
			HttpUtil.sendPost(url,JsonUtil.map2Json(result));
		
		} catch (Exception e) {

			// Here the cause message is appended to the exception text.
			throw new UploadException("Save upload failed！"+e.getMessage(), UploadContants.SAVEUPLOAD_ERROR_CODE);
		}
	}
	
	/**
	 * 获取oss参数
	 * @return
	 */
	public Map<String,Object> getOssDetail(UploadRequest uploadRequest){
		Map<String,Object> setMap = new HashMap<String,Object>();
		String url = UploadContants.GETOSSDETAILURL.replace("appCode", uploadRequest.getAppCode()).replace("companyId",uploadRequest.getCompanyId()).replace("userId",uploadRequest.getUserId());
		// Posts an empty body; a null result means no usable answer came back.
		String result = HttpUtil.sendPost(url, "");
		if(result ==null){
			// The failure is recorded before throwing. If that recording itself fails, its
			// UploadException propagates instead of this one.
			UploadPublicService.getInstance().saveErrorUpload("null", uploadRequest,"Get upload information is empty！url="+UploadContants.GETOSSDETAILURL);
			throw new UploadException("Get upload information is empty！", UploadContants.GETOSSNUll_ERROR_CODE);
		}
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(result);
			String code=String.valueOf(jsonobj.get("code"));
			// Any code other than UploadContants.SUCCESS is relayed to the caller with the
			// server's own message and code.
			if(!UploadContants.SUCCESS.equals(code)){
				 String mess=String.valueOf(jsonobj.get("message"));
				 UploadPublicService.getInstance().saveErrorUpload("", uploadRequest,mess);
				 throw new UploadException(mess, code);
			}
			// The data field is re-parsed from its string form, so either a nested object or a
			// JSON text string is accepted.
			JSONObject jsonobj2 = new JSONObject(String.valueOf(jsonobj.get("data")));
			
			// These six keys are read with get, which throws JSONException when a key is absent.
			// The three optional keys below are copied only if present, so callers that use
			// String.valueOf on a missing entry get "null".
			setMap.put("accessKey", jsonobj2.get("accessKey"));
			setMap.put("uploadMode", jsonobj2.get("uploadMode"));
			setMap.put("domain", jsonobj2.get("domain"));
			setMap.put("accessId", jsonobj2.get("accessId"));
			setMap.put("ossCode", jsonobj2.get("ossCode"));
			setMap.put("bucketName", jsonobj2.get("bucketName"));
			if(jsonobj2.has("httpUrl")){
				setMap.put("httpUrl", jsonobj2.get("httpUrl"));
			}
			
			if(jsonobj2.has("httpMode")){
				setMap.put("httpMode", jsonobj2.get("httpMode"));
			}
			
			if(jsonobj2.has("previewMode")){
				setMap.put("previewMode", jsonobj2.get("previewMode"));
			}
		} catch (JSONException e) {
			throw new UploadException("json转码错误"+e.getMessage(), "100022");
		}
		return setMap;
	}
	
}
