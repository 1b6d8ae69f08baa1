/*
 * Sends one chunk of a file to an object-storage bucket through OssUtil, and in a separate call
 * asks OssUtil to join the chunks into the final object, building the access URL each time. Both
 * upload methods read the credentials, endpoint and bucket from ossMap, decode the credentials
 * with CodeUtil.decoder3des, and derive the object key from appCode, companyId, userId and the
 * file name through OssUtil.createOssKey. As a result, each chunk call and the completing call for
 * one file target the same key. The singleton returned by getInstance holds no state of its own.
 */
package com.evterio.pass.upload.service.impl;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.common.UploadException;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadPartRequest;
import com.evterio.pass.upload.domin.UploadRequest;
import com.evterio.pass.upload.domin.UploadResponse;
import com.evterio.pass.upload.service.UploadPartService;
import com.evterio.pass.upload.service.UploadPublicService;
import com.evterio.pass.upload.util.CodeUtil;
import com.evterio.pass.upload.util.FileUtil;
import com.evterio.pass.upload.util.ali.OssUtil;

import java.io.File;
import java.util.Map;

public class UploadPartAliServiceImpl implements UploadPartService {

	private static final UploadPartAliServiceImpl uploadPartAliServiceImpl = new UploadPartAliServiceImpl();

	private UploadPartAliServiceImpl() {
	}

	public static UploadPartAliServiceImpl getInstance() {
		return uploadPartAliServiceImpl;
	}

	public UploadResponse uploadPart(UploadRequest uploadRequest, Map<String, Object> ossMap, UploadOther uploadOther,
			File file) {
		UploadResponse uploadResponse = new UploadResponse();
		String accessId = String.valueOf(ossMap.get("accessId"));
		String accessKey = String.valueOf(ossMap.get("accessKey"));
		String ossEndpoint = "http://" + String.valueOf(ossMap.get("ossCode"));
		String bucketName = String.valueOf(ossMap.get("bucketName"));
		return null;
	}

	
	/**
	 *分块上传 
	 */
	@Override
	public UploadResponse upload(UploadPartRequest uploadRequest,Map<String,Object> ossMap,UploadOther uploadOther,File file){
		// Uploads chunk getPartNumber of getPartNums, passing isComplete through to
		// OssUtil.uploadPart, and returns the file length and the md5 string that call yields; the
		// URL is filled in only when that md5 contains "-".
		UploadResponse uploadResponse=new UploadResponse();
		 //文件上传成功返回图片访问的URL地址
		   String url="";
		   String fileName=uploadRequest.getFileName();
		   UploadRequest tempUploadRequest=new UploadRequest();
		   tempUploadRequest.setAppCode(uploadRequest.getAppCode());
		   tempUploadRequest.setCompanyId(uploadRequest.getCompanyId());
		   tempUploadRequest.setUserId(uploadRequest.getUserId());
		   String md5="";
		   String httpMode="";
		   String key="";
		   String accessId="";
		   String accessKey="";
		   String ossEndpoint="";
		   String bucketName="";
		   String domain="";
		   String filePath="";
		   int number=0;
			int sumParts=0;
			int isComplete=0;
		   try {
			     httpMode = String.valueOf(ossMap.get("httpMode"));	        
			     key=OssUtil.createOssKey(tempUploadRequest, fileName,httpMode);
			     accessId=String.valueOf(ossMap.get("accessId"));
			     accessKey=String.valueOf(ossMap.get("accessKey"));
			     ossEndpoint="http://"+String.valueOf(ossMap.get("ossCode"));
			     bucketName=String.valueOf(ossMap.get("bucketName"));
			     domain=String.valueOf(ossMap.get("domain"));
			     filePath=file.getPath();//指定文件地址	   			 
				 uploadResponse.setSize(file.length());
				 if("null".equals(domain))
				 {
				  url=ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+key;
				 }else
				 {
					 url=FileUtil.getUrl(domain)+key; 
				 }
				  number=uploadRequest.getPartNumber();
				  sumParts=uploadRequest.getPartNums();
				  isComplete=uploadRequest.getIsComplete();
			      //按key上传分片
			     md5=OssUtil.uploadPart(CodeUtil.decoder3des(accessId), CodeUtil.decoder3des(accessKey),ossEndpoint,bucketName,filePath,key,number,sumParts,isComplete);
			     System.gc();
			     uploadResponse.setMd5(md5);
			     // When a domain is configured, the URL is rebuilt with the preview mode as the
			     // createOssKey mode instead of httpMode, falling back to "/" when ossMap has no
			     // previewMode entry.
			     if(md5.contains("-")){
					String previewMode=String.valueOf(ossMap.get("previewMode"));
				    //有预览模式时返回预览地址
					if(!"null".equals(domain)){
						if("null".equals(previewMode)||previewMode==null){
					      url=FileUtil.getUrl(domain)+OssUtil.createOssKey(tempUploadRequest, fileName,"/");
						}else
						{
						  url=FileUtil.getUrl(domain)+OssUtil.createOssKey(tempUploadRequest, fileName,previewMode);
						}
					}
				    uploadResponse.setUrl(url);
			     }
			    } 
		   catch (Exception e) 
			  {
		    	// Any failure lands here. If uploadPart already returned an md5, the chunk was
		    	// sent before the failure, so that md5 comes back with url "1" and no second
		    	// upload; otherwise the chunk is sent once more with the same arguments.
		    	e.printStackTrace();
		    	System.out.println("本次上传名称"+uploadRequest.getFileName()+"第"+uploadRequest.getPartNumber()+"片md5值="+md5+"文件路径"+file.getParent());
		    	//需要重传
		    	if(!"".equals(md5))
		    	{
		    		uploadResponse.setMd5(md5);
		    		uploadResponse.setUrl("1");
		    		return uploadResponse;
		    	}
		    	try{
		    			md5=OssUtil.uploadPart(CodeUtil.decoder3des(accessId), CodeUtil.decoder3des(accessKey),ossEndpoint,bucketName,filePath,key,number,sumParts,isComplete);
		    			uploadResponse.setMd5(md5);
		    			uploadResponse.setUrl("1");
		    			return uploadResponse;
			    	}catch(Exception e1){
			    	// When the retry also fails, the error is recorded under the file name joined
			    	// directly with the part number, so "clip.mp4" and 3 give "clip.mp43", and is
			    	// rethrown as UploadException with OSSUPLOAD_ERROR_CODE.
			    	e1.printStackTrace();
				    UploadPublicService.getInstance().saveErrorUpload(fileName+uploadRequest.getPartNumber(), tempUploadRequest, "File upload failed！"+e1.getMessage());
				    throw new UploadException("File upload failed！"+e1.getMessage(), UploadContants.OSSUPLOAD_ERROR_CODE);
				    }
		      }
		   // Reached only when the first attempt succeeded; the early returns in the catch block
		   // leave the chunk file in place whatever isDelete says.
		   if(1==uploadOther.getIsDelete())
		   {
			   file.delete();
		   }
		 return uploadResponse;
	}
	/**
	 * 分块上传完成后，需要执行的方法
	 */
	@Override
	public UploadResponse upload(UploadPartRequest uploadRequest,Map<String,Object> ossMap){
		// Asks OssUtil.uploadPartComplete to join getPartNums chunks under the key the chunk calls
		// used, so appCode, companyId, userId, fileName and httpMode must match theirs. Size is
		// reported as 0 and the URL follows the same "-" rule as the chunk path.
		UploadResponse uploadResponse=new UploadResponse();
		   //文件上传成功返回图片访问的URL地址
		   String url="";
		   String fileName=uploadRequest.getFileName();
		   UploadRequest tempUploadRequest=new UploadRequest();
		   tempUploadRequest.setAppCode(uploadRequest.getAppCode());
		   tempUploadRequest.setCompanyId(uploadRequest.getCompanyId());
		   tempUploadRequest.setUserId(uploadRequest.getUserId());
		   String md5="";
		   try {
			   String httpMode = String.valueOf(ossMap.get("httpMode"));	        
			   String key=OssUtil.createOssKey(tempUploadRequest, fileName,httpMode);
			   String accessId=String.valueOf(ossMap.get("accessId"));
			   String accessKey=String.valueOf(ossMap.get("accessKey"));
			   String ossEndpoint="http://"+String.valueOf(ossMap.get("ossCode"));
			   String bucketName=String.valueOf(ossMap.get("bucketName"));
			   String domain=String.valueOf(ossMap.get("domain"));
				 if("null".equals(domain)){
				    url=ossEndpoint.replace("http://", "http://"+bucketName+".")+"/"+key;
				  }else{
					 url=FileUtil.getUrl(domain)+key; 
				  }
				int sumParts=uploadRequest.getPartNums();
				//合并上传
				md5=OssUtil.uploadPartComplete(CodeUtil.decoder3des(accessId), CodeUtil.decoder3des(accessKey),ossEndpoint,bucketName,key,sumParts);
				uploadResponse.setMd5(md5);
				uploadResponse.setSize(0);
				if(md5.contains("-")){
					String previewMode=String.valueOf(ossMap.get("previewMode"));
				    //有预览模式时返回预览地址
					if(!"null".equals(domain)){
						if("null".equals(previewMode)||previewMode==null){
					      url=FileUtil.getUrl(domain)+OssUtil.createOssKey(tempUploadRequest, fileName,"/");
						}else
						{
						  url=FileUtil.getUrl(domain)+OssUtil.createOssKey(tempUploadRequest, fileName,previewMode);
						}
					}
				    uploadResponse.setUrl(url);
				}
		      } catch (Exception e) {
		      // Unlike the chunk path there is no retry: any failure is logged, recorded under
		      // fileName plus part number and rethrown at once.
		      e.printStackTrace();
		      System.out.println("本次上传名称"+uploadRequest.getFileName()+"第"+uploadRequest.getPartNumber()+"片md5值="+md5);
		      UploadPublicService.getInstance().saveErrorUpload(fileName+uploadRequest.getPartNumber(), tempUploadRequest, "File upload failed！"+e.getMessage());
		      throw new UploadException("File upload failed！"+e.getMessage(), UploadContants.OSSUPLOAD_ERROR_CODE);
		    } 
		 return uploadResponse;
		
	}
	public static void main(String[] args) {
		System.out.println(FileUtil.getUrl("https://123"));
	}
}
