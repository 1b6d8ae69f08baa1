/*
 * Uploads files to an HTTP file service whose host comes from the httpUrl settings entry, in three
 * calls. A v1 call trades the request identity, file name and length for a token. A v2 call reads
 * a finishLength for that token. A v3 multipart call sends the token, an optional file name, and
 * either the original file or, when finishLength is non-zero, the file FileUtil.getFile derives
 * from it. The URL variant first downloads the remote file into the working directory, then reuses
 * the File variant with deletion turned on. Stream uploads return null.
 */
package com.evterio.pass.upload.service.impl;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.domin.UploadStreamRequest;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.service.UploadService;
import com.evterio.pass.upload.util.DateUtil;
import com.evterio.pass.upload.util.FileUtil;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.MD5Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadOnairServiceImpl implements UploadService {


	/**
	 * 对象
	 */
	private static final UploadOnairServiceImpl uploadOnairServiceImpl = new UploadOnairServiceImpl();
	
	/**
	 * 私有
	 */
	private UploadOnairServiceImpl(){
	}
	
	/**
	 * 获取对象
	 * 
	 * @return UploadOnairServiceImpl
	 */
	public static UploadOnairServiceImpl getInstance(){
		
		return uploadOnairServiceImpl;
	}


	@Override
	public UploadResponse upload(UploadRequest uploadRequest, Map<String, Object> ossMap,UploadOther uploadOther,File file) {
		
		UploadResponse uploadResponse = new UploadResponse();
		try {
			
			
		// token请求
		Map<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put("appCode", uploadRequest.getAppCode());
		tokenMap.put("companyId", uploadRequest.getCompanyId());
		tokenMap.put("userId", uploadRequest.getUserId());
		tokenMap.put("fileName", file.getName());
		tokenMap.put("fileLength", file.length()+"");
		// A missing httpUrl entry becomes the text "null" and is placed into the URL as is.
		String httpUrl = String.valueOf(ossMap.get("httpUrl"));
		String url = "http://ip/api/v1/".replace("ip", httpUrl);
		// A null reply or a status other than SUCCESS stops the upload before any file data is
		// sent.
		String tokenResult = HttpUtil.post(tokenMap, url);
		if(tokenResult == null){
			throw new UploadException("Get token as Failed！", UploadContants.GETTOKEN_ERROR_CODE);
		}
		
		
		JSONObject jsonobj = new JSONObject(tokenResult);
		
		String code=String.valueOf(jsonobj.get("status"));
		if(!UploadContants.SUCCESS.equals(code)){
			throw new UploadException("Get token as Failed！", UploadContants.GETTOKEN_ERROR_CODE);
		}
		JSONObject jsonobj2 = new JSONObject(String.valueOf(jsonobj.get("data")));
		String token=String.valueOf(jsonobj2.get("token"));
		
		//获取文件长度
		Long length = getLenght(token,httpUrl);
		
		 // The parts are the token as text, an optional fileName taken from uuidName, and the file
		 // body.
		 MultipartEntity mutiEntity = new MultipartEntity();
		 mutiEntity.addPart("token",new StringBody(token,Charset.forName("utf-8")));
		 if(uploadOther.getUuidName() != null){
			 mutiEntity.addPart("fileName",new StringBody(uploadOther.getUuidName(),Charset.forName("utf-8")));
		 }
		 File filenew = null;
		 // A non-zero finishLength sends the file derived by FileUtil.getFile, which is deleted
		 // after the post; zero sends the original file.
		 if(0 != length){
			 filenew = FileUtil.getFile(file, length);
			 mutiEntity.addPart("file",new FileBody(filenew));
		 }else{
			 mutiEntity.addPart("file",new FileBody(file));
		 }
		 
		 url="http://ip/api/v3/".replace("ip", httpUrl);
		 String urlResult = HttpUtil.postFile(url, mutiEntity, "");
		 if(0 != length){
			 filenew.delete();
		 }
		 if(tokenResult != null){
			 JSONObject jsonurl = new JSONObject(urlResult);
			 String status = String.valueOf(jsonurl.get("status"));
			 // The v3 reply must report SUCCESS. Its data.url becomes the response URL, while size
			 // and md5 are computed from the local original rather than from the part sent.
			 if(!UploadContants.SUCCESS.equals(status)){
					throw new UploadException("onair File upload failed！",UploadContants.ONAIRUPLOD_ERROR_CODE);
			}else{
				JSONObject jsonobData = new JSONObject(String.valueOf(jsonurl.get("data")));
				uploadResponse.setUrl(String.valueOf(jsonobData.get("url")));
				uploadResponse.setSize(file.length());
				uploadResponse.setMd5(MD5Util.getFileMD5String(file));
				// When isDelete is 1, the local file is removed after success, and the catch block
				// removes it on any caught exception too.
				if(1 == uploadOther.getIsDelete()){
					file.delete();
				}
			}
		 }
		} catch (Exception e) {
			if(1 == uploadOther.getIsDelete()){
				file.delete();
			}
			UploadPublicService.getInstance().saveErrorUpload(file.getName(), uploadRequest,"onair File upload failed！"+e.getMessage());
			// The error code passed on is ONAIRUPLOD_ERROR_CODE with the cause message appended.
			throw new UploadException("onair File upload failed！"+e.getMessage(),UploadContants.ONAIRUPLOD_ERROR_CODE+e.getMessage());
		}
		return uploadResponse;
	}
	
	@Override
	public UploadResponse upload(UploadRequest uploadRequest, Map<String, Object> result,UploadOther uploadOther, String fileUrl) {
		// Download failures throw from getUrl before any upload or error record. Setting isDelete
		// to 1 changes the caller's UploadOther so the downloaded copy gets deleted.
		File file = new File(getUrl(fileUrl));
		uploadOther.setIsDelete(1);
		return upload(uploadRequest, result,uploadOther, file);
	}
	
	
	/**
	 * Posts the token to v2 and returns data.finishLength parsed as a long. A null reply yields 0,
	 * so the whole file is sent. A non-SUCCESS status or bad JSON throws UploadException, and a
	 * non-numeric value makes Long.parseLong throw.
	 */
	public Long getLenght(String token,String url){
		String httpUrl = "http://ip/api/v2/".replace("ip", url);
		String length ="0";
		Map<String, String> lengthMap = new HashMap<String, String>();
		lengthMap.put("token", token);
		String lengthResult = HttpUtil.post(lengthMap, httpUrl);
		if(lengthResult != null){
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(lengthResult);
				String code=String.valueOf(jsonobj.get("status"));
				if(!UploadContants.SUCCESS.equals(code)){
					throw new UploadException("Get length as Failed！", UploadContants.GETLENTH_ERROR_CODE);
				}else{
					JSONObject jsonobj2 = new JSONObject(String.valueOf(jsonobj.get("data")));
					length=String.valueOf(jsonobj2.get("finishLength"));
				}
			} catch (JSONException e) {
					throw new UploadException("Get length as Failed！", UploadContants.GETLENTH_ERROR_CODE);
			}
		}
		return Long.parseLong(length);
		
	}
	
	public String getUrl(String httpUrl){
		File directory = new File("");
		String suffix = httpUrl.lastIndexOf(".") > httpUrl.lastIndexOf("/") ? httpUrl.substring(httpUrl.lastIndexOf("."),httpUrl.length()) : "";
		try {
			String folder = directory.getCanonicalPath();
			String localPath =folder+File.separator+FileUtil.randomUUID()+suffix;
			System.out.println(localPath);
			boolean downloaded = FileUtil.httpDownload(httpUrl, localPath);
			System.out.println("结束 下载时间："+DateUtil.getCurrentTime());
			if(!downloaded){
				throw new UploadException("Download failed！", UploadContants.ONAIRDOWN_ERROR_CODE);
			}
			return localPath;
		} catch (Exception e) {
			throw new UploadException("Download failed！"+e.getMessage(), UploadContants.ONAIRDOWN_ERROR_CODE);
		}
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadStreamRequest uploadStreamRequest) {
		// This backend does not handle streams; callers get null rather than an exception.
		return null;
	}



}
