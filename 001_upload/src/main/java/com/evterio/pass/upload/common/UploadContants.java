/*
 * Shared string constants for the upload code: error codes paired with the English messages used
 * to build UploadException, the success code, the delete flag values, upload mode keys, and the
 * endpoint addresses with their templates. The two endpoint fields and the two template fields are
 * not final. Upload overwrites the endpoint fields from the templates whenever a caller supplies a
 * service address. The new values stay in these static fields and are used by every later upload
 * in the process, including calls that pass no address.
 */
package com.evterio.pass.upload.common;

/**
 * 上传常量类
 * */
public class UploadContants {

	/**必须参数出错错误码**/
	public static final String APPCODE_ERROR_CODE="10001";
	public static final String APPCODE_ERROR_MESSAGE="Application identification parameters can not be empty！";
	
	/**
	 * Thrown by both request checkParameter methods when companyId is null or empty.
	 */
	public static final String CONMPANY_ERROR_CODE="10002";
	public static final String CONMPANY_ERROR_MESSAGE="Enterprise identification parameters can not be empty！";
	
	/**
	 * UploadPartRequest also uses this code for a zero partNumber, a zero partNums and an empty
	 * fileName, so those failures differ from a missing user id only by their message.
	 */
	public static final String USERID_ERROR_CODE="10003";
	public static final String USERID_ERROR_MESSAGE="User identification parameters can not be empty！";
	
	/**
	 * UploadRequest also raises this code when a remote address is empty, malformed, unreachable
	 * or reports a length of 0.
	 */
	public static final String FILE_ERROR_CODE="10004";
	public static final String FILE_ERROR_MESSAGE="File path does not exist！";
	
	/**获取上传信息出错**/
	public static final String GETOSS_ERROR_CODE="10005";
	public static final String GETOSS_ERROR_MESSAGE="Get upload error！";
	
	/**文件上传失败**/
	public static final String OSSUPLOAD_ERROR_CODE="10006";
	public static final String OSSUPLOAD_ERROR_MESSAGE="File upload failed！";
	
	/**保存上传失败**/
	public static final String SAVEUPLOAD_ERROR_CODE="10007";
	public static final String SAVEUPLOAD_ERROR_MESSAGE="Save upload failed！";
	
	/**上传方式不存在**/
	public static final String UPLOADMODE_ERROR_CODE="10008";
	public static final String UPLOADMODE_ERROR_MESSAGE="Upload mode does not exist！";
	
	/**上传接口返回结果为空**/
	public static final String UPLOADJIEGUO_ERROR_CODE="10009";
	/**
	 * Success responses use SUCCESS ("0") instead of any of these numbered codes.
	 */
	public static final String UPLOADJIEGUO_ERROR_MESSAGE="Upload result is empty！";
	
	/**获取上传保存信息为空**/
	public static final String GETOSSNUll_ERROR_CODE="10010";
	public static final String GETOSSNUll_ERROR_MESSAGE="Get upload information is empty！";


	/**获取token授权出错**/
	public static final String GETTOKEN_ERROR_CODE="10012";
	public static final String GETTOKEN_ERROR_MESSAGE="Get token as Failed！";

	/**获取长度出错**/
	public static final String GETLENTH_ERROR_CODE="10013";
	public static final String GETLENTH_ERROR_MESSAGE="Get length as Failed！";
	
	/**onair上传失败**/
	public static final String ONAIRUPLOD_ERROR_CODE="10014";
	public static final String ONAIRUPLOD_ERROR_MESSAGE="onair File upload failed！";
	
	/**onair下载失败**/
	public static final String ONAIRDOWN_ERROR_CODE="10015";
	public static final String ONAIRDOWN_ERROR_MESSAGE="Download failed！";
		
		
	/**是否删除,1是 2否**/
	public static final String ISDELETEYES="1";
	/**
	 * These are the String forms of the delete flag; UploadOther holds the same flag as an int.
	 */
	public static final String ISDELETENO="2";
	
	/**成功返回编码**/
	public static final String SUCCESS="0";

	public static final String APPMYQX="1001";
	
	public static final String APPKJBZ="0";
	
	public static final String APPJZ="0";
	
	public static final String APPBCZ="0";
	
	/**获取上传信息地址**/
	public static String GETOSSDETAILURL="http://203.0.113.10:8082/resourcesManager/appCode/0.9/companyId/userId/fileUpload/api/getOssDetail/";
	
	/**保存上传信息地址**/
	public static String SAVEFILEURL="http://203.0.113.10:8082/resourcesManager/appCode/0.9/companyId/userId/fileUpload/api/saveUpload/";
	
	/**URL 替换标示**/
	public static final String DOMAINURL="http://domain/";
	
	/**阿里云代码**/
	public static final String ALi="ali";
	
	/**OnAir上传方式**/
	public static final String ONAIR="onair";

	/**获取上传信息地址模板, ip 为替换标示**/
	public static String PUBLICDETAIL="http://ip/appCode/0.9/companyId/userId/fileUpload/api/getOssDetail/";
	
	/**保存上传信息地址模板, ip 为替换标示**/
	public static String PUBLICDSAVE="http://ip/appCode/0.9/companyId/userId/fileUpload/api/saveUpload/";
	
	
}
