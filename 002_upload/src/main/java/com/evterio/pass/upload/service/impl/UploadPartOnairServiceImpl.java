/*
 * Collects the chunks of each file, joins them on local disk once all have arrived or when the
 * completing call comes, and sends the joined file to an HTTP service in three steps: v1 returns a
 * token, v2 the length the service already holds, and v3 receives the remaining bytes. Chunk lists
 * live in the static PARTFILES map keyed by file name. Both upload methods are synchronized on the
 * singleton, so entries are added, read and removed under one lock. Joining reads each chunk's
 * ".tmp" companion in numeric order of the chunk file names.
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
import com.evterio.pass.upload.util.FileUtil;
import com.evterio.pass.upload.util.HttpUtil;
import com.evterio.pass.upload.util.MD5Util;
import com.evterio.pass.upload.util.MergeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPartOnairServiceImpl implements UploadPartService {

	private static final UploadPartOnairServiceImpl uploadPartOnairServiceImpl=new UploadPartOnairServiceImpl();
	
	private UploadPartOnairServiceImpl(){}
	
	public static UploadPartOnairServiceImpl getInstance(){
		
		return uploadPartOnairServiceImpl;
	}
	
	
	/**
	 * Maps a file name to the chunk files received for it; an entry is removed only after a
	 * successful local join, so a failed join leaves it in place.
	 */
	private static final Map<String, List<File>> PARTFILES = new HashMap<>();
	
	@Override
	public synchronized UploadResponse upload(UploadPartRequest uploadRequest, Map<String, Object> ossMap, UploadOther uploadOther,
			File file) {
		String fileName=uploadRequest.getFileName();
		UploadResponse uploadResponse = new UploadResponse();
		// A first chunk starts a new list and returns only its size and MD5, without checking the
		// count, so a one-chunk file is joined only by the completing call. Later chunks are
		// appended; with isComplete other than 1 the join runs once the list size equals
		// getPartNums, and until then a new UploadResponse with nothing set is returned. With
		// getPartNums 3 the calls give MD5, nothing, then the service URL. With isComplete 1 the
		// chunk is only recorded.
		if(PARTFILES.containsKey(fileName)){
			List<File> parts =PARTFILES.get(fileName);
			parts.add(file);
			PARTFILES.put(fileName, parts);
			if(1!=uploadRequest.getIsComplete()){
				if(parts.size()==uploadRequest.getPartNums()){
					String path=file.getParent();
				    // The joined file goes beside the chunks under the last element of fileName:
				    // chunk "/tmp/up/2" and fileName "docs/movie.mp4" give "/tmp/up/movie.mp4".
				    path=new File(path, new File(fileName).getName()).getPath();
				    // Marks the joined file for deletion after sending; this is the caller's
				    // uploadOther, so the caller sees the change.
				    uploadOther.setIsDelete(1);
					if(uploadhebi(file,fileName,parts,path)){
						PARTFILES.remove(fileName);
						File newFile=new File(path);
						uploadResponse=uploadonair(uploadRequest,ossMap,uploadOther,newFile);
					}
				}
				
			}else{
			    uploadResponse  =get(file);
			}
			
		}else{
			List<File> parts =new ArrayList<File>();
			parts.add(file);
			PARTFILES.put(fileName, parts);
			uploadResponse  =get(file);
		}

		return uploadResponse;
	}
	
	
	/**
	 * Describes a chunk that is only stored: its length and MD5, no URL; an unreadable file
	 * becomes an UploadException with ONAIRUPLOD_ERROR_CODE.
	 */
	public UploadResponse get(File file){
		UploadResponse uploadResponse = new UploadResponse();
		uploadResponse.setSize(file.length());
		uploadResponse.setUrl(null);
		try {
			System.out.println("本片大小"+file.length()+"路径为"+file.getPath());
		    uploadResponse.setMd5( MD5Util.getFileMD5String(file));
			} catch (IOException e) {
			e.printStackTrace();
			throw new UploadException("onair File upload failed！"+e.getMessage(),UploadContants.ONAIRUPLOD_ERROR_CODE);
		} 
		return uploadResponse;	
	}
		
	@Override
	public synchronized UploadResponse upload(UploadPartRequest uploadRequest, Map<String, Object> ossMap) {
		// Completing call: joins every chunk recorded for fileName and sends the result. At least
		// one earlier chunk for that name is required, since the first list entry supplies the
		// directory; if the join returns false, an empty response comes back and the entry stays.
		String fileName=uploadRequest.getFileName();
		UploadResponse uploadResponse = new UploadResponse();
		List<File> parts =PARTFILES.get(fileName);
		File file =parts.get(0);
		String mergedName=new File(file.getParent(), new File(fileName).getName()).getPath();
		if(uploadhebi(file,fileName,parts,mergedName)){
			PARTFILES.remove(fileName);
			File newFile=new File(mergedName);
			UploadOther uploadOther = new UploadOther();
		    uploadOther.setIsDelete(1);
			uploadResponse=uploadonair(uploadRequest,ossMap,uploadOther,newFile);
		}
	
		return uploadResponse;
	}
	
	public boolean uploadhebi(File file,String fileName,List<File> parts,String path){
	 boolean	bool=true;
		// Chunk files must be named by their number, since each name is parsed with
		// Integer.valueOf; "10" then sorts after "9", which string order would not give.
		Collections.sort(
			    parts,
			    new Comparator<File>(){
			        public int compare(File o1, File o2) {
			            if(Integer.valueOf(o1.getName()) < Integer.valueOf(o2.getName())){
			                return -1;
			            }
			            return 1;
			        }
			});

		List<FileInputStream> listFiles = new ArrayList<>();
		for(File part :parts){
			try {
				// The bytes come from the chunk's path plus ".tmp", not from the chunk file
				// itself.
				File filetemp=new File(part.getPath()+".tmp");
				FileInputStream fis = new FileInputStream(filetemp);
				listFiles.add(fis);
			} catch (FileNotFoundException e) {
				// If any ".tmp" file is missing, the streams opened so far are closed before
				// UploadException "10016" is thrown.
				e.printStackTrace();
				for(FileInputStream opened :listFiles){
					try {
						opened.close();
					} catch (IOException e1) {
					}
				}
				throw new UploadException("本地合并出错了" + e.getMessage(), "10016");
			}
		}
		
		// MergeFile.merge receives the streams in sorted order and decides whether the join
		// succeeded.
		bool=MergeFile.merge(listFiles, path);
		return bool; 
}
	
	
	
	public UploadResponse uploadonair(UploadPartRequest uploadRequest, Map<String, Object> ossMap, UploadOther uploadOther,
			File file) {
		UploadResponse uploadResponse=new UploadResponse();
	    //直播流上传
		UploadRequest tempUploadRequest=new UploadRequest();
				tempUploadRequest.setAppCode(uploadRequest.getAppCode());
				tempUploadRequest.setCompanyId(uploadRequest.getCompanyId());
				tempUploadRequest.setUserId(uploadRequest.getUserId());
		 		   try {
		        
		        //将文件的名字，长度等信息传过去，获得Token
		        Map<String,String> tokenMap=new HashMap<>();
		        // The token request names the joined file and its length in bytes, along with the
		        // caller's appCode, companyId and userId.
		        tokenMap.put("appCode", tempUploadRequest.getAppCode());
		        tokenMap.put("companyId", tempUploadRequest.getCompanyId());
		        tokenMap.put("userId",tempUploadRequest.getUserId());
		        tokenMap.put("fileName", file.getName());
		        tokenMap.put("fileLength",file.length()+"");
		     	String httpUrl = String.valueOf(ossMap.get("httpUrl"));
				String url="http://ip/api/v1/".replace("ip", httpUrl); 
				String tokenResult = HttpUtil.post(tokenMap, url);
		        if(tokenResult==null){
		            file.delete();
		        	throw new UploadException("Get token as Failed！", UploadContants.GETTOKEN_ERROR_CODE);
		        }
		        //解析返回的Token
		        JSONObject jsonobj= new JSONObject(tokenResult);

		        String code = String.valueOf(jsonobj.get("status"));
		        if(!UploadContants.SUCCESS.equals(code))
		        {   
		        	throw new UploadException("Get token as Failed！", UploadContants.GETTOKEN_ERROR_CODE);
		        }   
		        JSONObject jsonobj2= new JSONObject(String.valueOf(jsonobj.get("data")));
		        String token = String.valueOf(jsonobj2.get("token"));
		        //通过Token 获取已经上传的文件的长度，实现断点续传
		        Long length = getLenght(token,httpUrl);
		 	   	
		        MultipartEntity mutiEntity = new MultipartEntity();
		        mutiEntity.addPart("token",new StringBody(token,Charset.forName("utf-8")));
		        if(uploadOther.getUuidName()!=null)
		        {
		        	mutiEntity.addPart("fileName",new StringBody(uploadOther.getUuidName(),Charset.forName("utf-8")));
		        } 
		    
		        File filenew=null;
		        //已有上传长度时，切出剩余部分再上传
		        if(0!=length)
		        {
		        	filenew=FileUtil.getFile(file, length);
		        	mutiEntity.addPart("file",new FileBody(filenew));
		        }else
		        {
		        	mutiEntity.addPart("file",new FileBody(file));
		        }
		        
		        url="http://ip/api/v3/".replace("ip", httpUrl); 
		        String urlResult=HttpUtil.postFile(url, mutiEntity,"");
		        //删除切割时产生的新文件
		        if(0!=length)
		        {
		        	filenew.delete();
		        }
		        System.out.println(urlResult);
		        if(tokenResult!=null){
		            JSONObject jsonurl= new JSONObject(urlResult);
		   				String status=String.valueOf(jsonurl.get("status"));
		   				// A success status yields data.url as the response URL; size and MD5 cover
		   				// the whole joined file even when only part of it was sent.
		   				if(!UploadContants.SUCCESS.equals(status))
		   		        {   
		   				   throw new UploadException("onair File upload failed！", UploadContants.ONAIRUPLOD_ERROR_CODE);
		   		        }
		   				JSONObject jsonobData= new JSONObject(String.valueOf(jsonurl.get("data")));
		   				uploadResponse.setUrl(String.valueOf(jsonobData.get("url")));
		   				uploadResponse.setSize(file.length());
		   				uploadResponse.setMd5( MD5Util.getFileMD5String(file));
		   				if(1==uploadOther.getIsDelete())
		   				{
		   					file.delete();
		   				}
		   			}
		         } catch (Exception e) {
		        	 // Every failure in this method, including the token checks above, ends here:
		        	 // the file is deleted regardless of isDelete, the error is recorded under its
		        	 // name, and the UploadException code has the message appended.
		        	 file.delete();
		        	 e.printStackTrace();
		    	    UploadPublicService.getInstance().saveErrorUpload(file.getName(), tempUploadRequest, "onair File upload failed！"+e.getMessage());
			        throw new UploadException("onair File upload failed！"+e.getMessage(),UploadContants.ONAIRUPLOD_ERROR_CODE+e.getMessage());
		         }
		        return uploadResponse;
	}
	
	//通过Token 获取已经上传的文件的长度，实现断点续传
	public Long getLenght(String token,String url){
		// Returns 0 when the v2 call yields null, so the whole file is sent; a non-success status
		// or malformed JSON becomes an UploadException with GETLENTH_ERROR_CODE, and finishLength
		// must parse as a long.
		String httpUrl="http://ip/api/v2/".replace("ip", url); 
		String length="0";
		Map<String,String> lengthMap=new HashMap<>();
		lengthMap.put("token", token);
        String lengthResult=HttpUtil.post(lengthMap, httpUrl);
        if(lengthResult!=null){
        	try {
        		JSONObject jsonobj = new JSONObject(lengthResult);
        		String code = String.valueOf(jsonobj.get("status"));
        		if(!UploadContants.SUCCESS.equals(code))
		        {
		        	throw new UploadException("Get length as Failed！", UploadContants.GETLENTH_ERROR_CODE);
		        }
		        JSONObject jsonobj2= new JSONObject(String.valueOf(jsonobj.get("data")));
		        length = String.valueOf(jsonobj2.get("finishLength"));
		        
			} catch (JSONException e) {
				 throw new UploadException("Get length as Failed！", UploadContants.GETLENTH_ERROR_CODE);
			}
        	
        }
		return Long.parseLong(length);
		
	}
	
	public static void main(String[] args) {
		String r="1";
		String r1="yi10";
		String r2="9";
		List<String> list  =new ArrayList<>();
		list.add(r);
		list.add(r1);
		list.add(r2);
		Collections.sort(
				list,
			    new Comparator<String>(){
			        public int compare(String o1, String o2) {
			            if(Integer.valueOf(o1) < Integer.valueOf(o2)){
			                return -1;
			            }
			            return 1;
			        }
			});
		for (String string : list) {
			
			System.out.println(string);
		}
	}
}
