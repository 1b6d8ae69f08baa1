/*
 * Uploads a local file, or one first downloaded from a URL, to Tencent COS and returns its public
 * URL, size and MD5. The static block creates a one-permit semaphore under UPLOADID; the file form
 * takes that permit around its MD5 lookup and upload and gives it back in a finally block. FILEMAP
 * maps a file's MD5 to the URL built for it. The URL form downloads to a local path through
 * getUrl, flags the copy for deletion and hands it to the file form; the stream and share forms
 * return null.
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
import com.evterio.pass.upload.util.AsyncSemaphoreUtil;
import com.evterio.pass.upload.util.CodeUtil;
import com.evterio.pass.upload.util.FileUtil;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.JsonUtil;
import com.evterio.pass.upload.util.MD5Util;
import com.evterio.pass.upload.util.ali.OssUtil;
import com.evterio.pass.upload.util.tencent.CosUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class UploadTencentServiceImpl implements UploadService {
	
	private static final UploadTencentServiceImpl uploadTencentServiceImpl = new UploadTencentServiceImpl();
	public static final String UPLOADID = "randomUUID";
	/**
	 * Shared by all threads and touched in upload only while the UPLOADID permit is held.
	 */
	private static ConcurrentMap<String, Object> FILEMAP;
	static {
		try {
			// If creation is interrupted only a stack trace is printed, and the class still loads.
			AsyncSemaphoreUtil.createSemaphore(UPLOADID, 1, false, false);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		FILEMAP = new ConcurrentHashMap<String, Object>();
	}
	
	private UploadTencentServiceImpl() {}
	
	public static UploadTencentServiceImpl getInstance() {
		return uploadTencentServiceImpl;
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadOther uploadOther, File file) {
		
		long longFileLen = file.length();
		
		UploadResponse uploadResponse = new UploadResponse();
		String bucketName = String.valueOf(result.get("bucketName"));
		String domain = String.valueOf(result.get("domain"));
		String secretId = String.valueOf(result.get("accessId"));
		String secretKey = String.valueOf(result.get("accessKey"));
		String coscode = String.valueOf(result.get("ossCode"));
		String appId = String.valueOf(result.get("appId"));
		String strURL = "";
		String strMd5 = "";
		String key;
		String fileName = file.getName();
		// The finally block releases this permit on every path through the try, including the
		// exception path.
		AsyncSemaphoreUtil.acquireSemaphore(UPLOADID, 1, -1L);
		try {
			strMd5 = MD5Util.getFileMD5String(file);
	    	// An MD5 already in FILEMAP means its stored URL is reused and nothing is sent to COS.
	    	if (!FILEMAP.containsKey(strMd5)) {
				// Suffix runs from the last dot and is cut at the first "&": "photo.jpg&x=1" gives
				// ".jpg".
				String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
				if (suffix.contains("&")) {
					suffix = suffix.substring(0, suffix.indexOf("&"));
				}
				String uuid = "";
				// A caller-supplied uuidName fixes the stored name; otherwise a 32-character
				// random one is made.
				if (uploadOther.getUuidName() == null) {
					uuid = randomUUID();
				}else {
					uuid = uploadOther.getUuidName();
				}
				String httpMode = String.valueOf(result.get("httpMode"));	
				// The same name builds two paths: the storage key under the config's httpMode and
				// the URL path under its previewMode.
				key = OssUtil.createOssKey(request, uuid +suffix,httpMode);
				
				String previewMode = String.valueOf(result.get("previewMode"));
				strURL = FileUtil.getUrl(domain) + OssUtil.createOssKey(request, uuid +suffix,previewMode);
				FILEMAP.put(strMd5, strURL);
				// The key gets a leading "/" and both credentials are 3DES-decoded before the
				// call.
				String uploadFileRet = CosUtil.upload(coscode,appId,CodeUtil.decoder3des(secretKey), CodeUtil.decoder3des(secretId), bucketName, "/"+key, file.getPath());
				JSONObject jObj = new JSONObject(uploadFileRet);
				// A COS reply without "data" counts as failure, and its "message" field is added
				// to the error text.
				if (!jObj.has("data")) {
					throw new UploadException("File upload failed！" + jObj.getString("message"), UploadContants.OSSUPLOAD_ERROR_CODE);
				}

			}
	    	else {
				strURL = String.valueOf(FILEMAP.get(strMd5));
				System.out.println("上次文件重复从缓存中获取");
			}
		}catch (Exception e) {
			UploadPublicService.getInstance().saveErrorUpload(fileName, request, "File upload failed！" + e.getMessage());
			throw new UploadException("File upload failed！" + e.getMessage(), UploadContants.OSSUPLOAD_ERROR_CODE);
		} finally {
			// Runs on success and failure alike: the MD5 entry is dropped from FILEMAP and the
			// permit returned.
			FILEMAP.remove(strMd5);
			AsyncSemaphoreUtil.releaseSemaphore(UPLOADID, 1);
		}
		

		uploadResponse.setUrl(strURL);
		uploadResponse.setSize(longFileLen);
		uploadResponse.setMd5(strMd5);
		
				
		// Only an isDelete of 1 deletes the file; the URL form sets it so the downloaded copy is
		// removed, and the delete result is ignored.
		if (1 == uploadOther.getIsDelete()) {
			file.delete();
		}
		return uploadResponse;
	}

	
	 /**
	  * Posts {"md5": md5} as JSON to UploadContants.FINDURL and returns the raw reply text.
	  */
	 public static String findUrl(String md5) {
			Map<String, Object> whereMap = new HashMap<String, Object>(); 
			whereMap.put("md5", md5);
			return HttpUtil.sendPost(UploadContants.FINDURL, JsonUtil.map2Json(whereMap));
		 }
	
	/**
	 * 
	 * <p>Title: randomUUID</p>
	 * <p>Description: 生成文件空间名（唯一性）</p>
	 */
	public static String randomUUID() {
		// e.g. "123e4567-e89b-..." becomes "123E4567E89B...", 32 characters with dashes removed.
		String uuid = UUID.randomUUID().toString();
		uuid = uuid.toUpperCase();
		uuid = uuid.replaceAll("-", "");
		return uuid;
	}
	
	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result,  UploadOther uploadOther,String fileUrl) {
		String localPath = getUrl(fileUrl);
		File file = new File(localPath);
		// The path must be a regular file and renaming it onto itself must succeed; otherwise
		// File_OCCUPIEDCODE is raised.
		if (file.isFile() && file.renameTo(file)) {
			uploadOther.setIsDelete(1);
			try {
				// An interrupted pause only prints a stack trace; the upload still goes ahead.
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return upload(request,result,uploadOther,file);
		}else {
			throw new UploadException("GET UPLOAD INFORMATION IS EMPTY！", UploadContants.File_OCCUPIEDCODE);
		}
	}
	
	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadStreamRequest streamRequest) {
		return null;
	}

	
	public String getUrl(String httpUrl) {
		String suffix = httpUrl.substring(httpUrl.lastIndexOf("."), httpUrl.length());
		try {
			// Each download gets a fresh folder under /www, so repeated calls never share a local
			// path.
			String folder = "/www/" + randomUUID() + "/";
			// 本地文件名称
			String localPath = folder+File.separator+FileUtil.randomUUID()+suffix;
			boolean downloaded = FileUtil.httpDownload(httpUrl, localPath);
			if (!downloaded) {
				throw new UploadException("Download failed！", UploadContants.ONAIRDOWN_ERROR_CODE); 
			}
			return localPath;
		} catch (Exception e) {
			// A false download result and any other exception, the throw above included, both end
			// as ONAIRDOWN_ERROR_CODE.
			throw new UploadException("Download failed！" + e.getMessage(), UploadContants.ONAIRDOWN_ERROR_CODE);
		}
	
	}

	@Override
	public UploadResponse upload(UploadRequest request, Map<String, Object> result, UploadShareRequest shareRequest) {
		return null;
	}



}
