/*
 * Uploads content to object storage through OssUtil and returns an UploadResponse that carries the
 * public URL, plus size and MD5 where OssUtil or the file supplies them. Each upload overload
 * names the object from a UUID plus the source's extension and builds the storage key from the
 * request and the config map's httpMode. It decodes the stored access id and key with
 * CodeUtil.decoder3des, uploads, and then builds the URL either from the bucket host or from a
 * configured domain. Failures inside the try blocks are recorded through
 * UploadPublicService.saveErrorUpload and rethrown as UploadException with OSSUPLOAD_ERROR_CODE.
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
import com.evterio.pass.upload.util.ali.OssUtil;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class UploadAliServiceImpl implements UploadService{
	
	private static final UploadAliServiceImpl uploadAliServiceImpl = new UploadAliServiceImpl();
	
	/**
	 * The class has no fields, so the one eagerly created instance returned by getInstance carries
	 * no state between calls.
	 */
	private UploadAliServiceImpl(){}
		
    public static UploadAliServiceImpl getInstance(){
        return uploadAliServiceImpl;
    }
	
	@Override
	public UploadResponse upload(UploadRequest uploadRequest,Map<String,Object> ossMap, UploadOther uploadOther,File file){
		UploadResponse uploadResponse = new UploadResponse();
		String url = "";
        String fileName = file.getName();
        try{
    		// The extension runs from the last dot and drops anything from an ampersand onward, so
    		// "a.b.jpg&x=1" gives ".jpg"; a name without a dot gets no extension.
    		String suffix = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf("."),fileName.length()) : "";
    		if (suffix.contains("&")) {
    			suffix = suffix.substring(0,suffix.indexOf("&"));
    		}
    		String uuid = "";
    		// A caller-supplied uuidName is used as the object name; otherwise a fresh
    		// 32-character name from randomUUID keeps keys from colliding.
    		if (uploadOther.getUuidName() == null) {
    			uuid = randomUUID();
    		} else {
    			uuid = uploadOther.getUuidName();
    		}
    		String httpMode = String.valueOf(ossMap.get("httpMode"));
    		String key = OssUtil.createOssKey(uploadRequest, uuid+suffix,httpMode);
    		String accessId = String.valueOf(ossMap.get("accessId"));
    		String accessKey = String.valueOf(ossMap.get("accessKey"));
    		// The endpoint is always plain http built from ossCode, and the bucket URL below is
    		// derived from this string.
    		String ossEndpoint = "http://"+String.valueOf(ossMap.get("ossCode"));
    		String bucketName = String.valueOf(ossMap.get("bucketName"));
    		String domain = String.valueOf(ossMap.get("domain"));
    		String filePath = file.getPath();
			
    		// The size is taken from the local file before uploading, so it is set even though the
    		// MD5 only exists once OssUtil.upload returns.
    		uploadResponse.setSize(file.length());
    		
    		String md5 = OssUtil.upload(CodeUtil.decoder3des(accessId),CodeUtil.decoder3des(accessKey),ossEndpoint,bucketName,filePath,key,uploadOther);
    		uploadResponse.setMd5(md5);
			
    		String previewMode = String.valueOf(ossMap.get("previewMode"));
			
    		// String.valueOf turns a missing map entry into the text "null", so this branch runs
    		// when no domain is configured.
    		if ("null".equals(domain)) {
	    		url = ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+key;
    		} else {
	    		// With a domain, the path is rebuilt with previewMode instead of httpMode, so the
	    		// returned URL can differ from the key the object was stored under.
	    		url = FileUtil.getUrl(domain) + OssUtil.createOssKey(uploadRequest, uuid+suffix,previewMode);
    		}
			uploadResponse.setUrl(url);
			
		} catch (Exception e) {
			UploadPublicService.getInstance().saveErrorUpload(fileName,uploadRequest,"File upload failed！"+e.getMessage());
			throw new UploadException("File upload failed！"+e.getMessage(),UploadContants.OSSUPLOAD_ERROR_CODE);
		}
		return uploadResponse;
	}
	
	@Override
	public UploadResponse upload(UploadRequest uploadRequest,Map<String,Object> ossMap, UploadOther uploadOther,String fileUrl){
		UploadResponse uploadResponse = new UploadResponse();
		String url = "";
        // The name is the text after the last slash; if it has no dot the extension defaults to
        // ".jpg", and the ampersand cut works as in the file overload.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1,fileUrl.length());
        String suffix = ".jpg";
        if (fileName.contains(".")) {
        	suffix = fileName.substring(fileName.lastIndexOf("."),fileName.length());
        	if (suffix.contains("&")) {
        		suffix = suffix.substring(0,suffix.indexOf("&"));
        	}
        }
		String uuid = "";
		if (uploadOther.getUuidName() == null) {
			uuid = randomUUID();
		} else {
			uuid = uploadOther.getUuidName();
		}
		String httpMode = String.valueOf(ossMap.get("httpMode"));
		String key = OssUtil.createOssKey(uploadRequest, uuid+suffix,httpMode);
		String accessId = String.valueOf(ossMap.get("accessId"));
		String accessKey = String.valueOf(ossMap.get("accessKey"));
		String ossEndpoint = "http://"+String.valueOf(ossMap.get("ossCode"));
		String bucketName = String.valueOf(ossMap.get("bucketName"));
		String domain = String.valueOf(ossMap.get("domain"));
		try {
			// uploadStream returns its own UploadResponse, which replaces the empty one created
			// above; only the URL is added here.
			uploadResponse = OssUtil.uploadStream(CodeUtil.decoder3des(accessId),CodeUtil.decoder3des(accessKey),ossEndpoint,bucketName,fileUrl,key);
			
			String previewMode = String.valueOf(ossMap.get("previewMode"));
				
			if ("null".equals(domain)) {
				url = ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+key;
			} else {
				url = FileUtil.getUrl(domain) + OssUtil.createOssKey(uploadRequest, uuid+suffix,previewMode);
			}
			uploadResponse.setUrl(url);
			
		} catch (Exception e) {
			UploadPublicService.getInstance().saveErrorUpload(fileName, uploadRequest, "File upload failed！"+e.getMessage());
			throw new UploadException("File upload failed！"+e.getMessage(),UploadContants.OSSUPLOAD_ERROR_CODE);
		}
		
		return uploadResponse;
	}
	
	/**
	 * A random UUID is upper-cased and has its four hyphens removed, turning 36 characters into 32
	 * hex characters.
	 */
	public static String randomUUID() {
		String uuid = UUID.randomUUID().toString();
		uuid = uuid.toUpperCase();
		uuid = uuid.replaceAll("-", "");
		return uuid;
	}
	
	/**
	 * Runs the same name choice as the upload overloads on a new UploadOther and prints the
	 * resulting name.
	 */
	public static void main(String[] args) {
		UploadOther uploadOther = new UploadOther();
		
		String uuid = "";
		if (uploadOther.getUuidName() == null) {
			uuid = randomUUID();
		} else {
			uuid = uploadOther.getUuidName();
		}
		System.out.println(uuid);
		String url = "http://oss.cloud.example/extnettest_extnettest_test_B838D66CF29B44DF8EB536A500285FA9.flv";
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String,Object> result, UploadStreamRequest streamRequest) {
		UploadResponse uploadResponse = new UploadResponse();
		
		// Only appCode, companyId and userId are copied into a fresh request, so the key and any
		// error record see just these three fields.
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setAppCode(request.getAppCode());
		uploadRequest.setCompanyId(request.getCompanyId());
		uploadRequest.setUserId(request.getUserId());
		
		String httpMode = String.valueOf(result.get("httpMode"));
		String uuid = randomUUID();
		// The suffix is joined with a dot here, so getSuffix is expected without one, e.g. "mp4"
		// gives "<uuid>.mp4"; unlike the other overloads, uuidName is not consulted.
		String key = OssUtil.createOssKey(uploadRequest, uuid +"."+ streamRequest.getSuffix(),httpMode);
		
		String accessId = String.valueOf(result.get("accessId"));
		String accessKey = String.valueOf(result.get("accessKey"));
		String ossEndpoint = "http://"+String.valueOf(result.get("ossCode"));
		String bucketName = String.valueOf(result.get("bucketName"));
		String domain = String.valueOf(result.get("domain"));
		
			String url = "";
			try {
				uploadResponse = OssUtil.uploadStream(CodeUtil.decoder3des(accessId), CodeUtil.decoder3des(accessKey), ossEndpoint, bucketName, streamRequest.getInputStream(), key, streamRequest.getSize());
				String previewMode = String.valueOf(result.get("previewMode"));
				
				if ("null".equals(domain)) {
		    		url = ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+key;
	    		} else {
		    		url = FileUtil.getUrl(domain) + OssUtil.createOssKey(uploadRequest, uuid +"."+ streamRequest.getSuffix(),previewMode);
	    		}
				uploadResponse.setUrl(url);
				} catch (Exception e) {
				
			// The error record names the upload as name plus "." plus suffix, since a stream has
			// no file name of its own.
			UploadPublicService.getInstance().saveErrorUpload(streamRequest.getName() + "." + streamRequest.getSuffix(),uploadRequest,"File upload failed！"+e.getMessage());
			throw new UploadException("File upload failed！"+e.getMessage(),UploadContants.OSSUPLOAD_ERROR_CODE);
		}
		
		return uploadResponse;
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result,
			UploadShareRequest uploadShareRequest) {
		
		return null;
	}

}
