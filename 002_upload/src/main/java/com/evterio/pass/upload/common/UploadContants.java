/*
 * Holds the string constants shared by the upload code: pairs of error code and message that the
 * request classes hand to UploadException as (message, code), flag values for deletion and
 * permissions, storage mode names, and the endpoint addresses of the resource service. Every field
 * is static and is read directly through the class name.
 */
package com.evterio.pass.upload.common;

public class UploadContants {
	//错误信息code
    public static final String APPCODE_ERROR_CODE = "10001";
    
    public static final String APPCODE_ERROR_MESSAGE = "Application identification parameters can not be empty！";
    
    public static final String CONMPANY_ERROR_CODE = "10002";
    
    public static final String CONMPANY_ERROR_MESSAGE = "Enterprise identification parameters can not be empty！";
    
    public static final String USERID_ERROR_CODE = "10003";
    
    public static final String USERID_ERROR_MESSAGE = "User identification parameters can not be empty！";
    
    public static final String FILE_ERROR_CODE = "10004";
    
    /**
     * Raised in two situations: when a local File does not exist, and when a URL is empty, cannot
     * be read or reports a content length of zero.
     */
    public static final String FILE_ERROR_MESSAGE = "File path does not exist！";
    
    public static final String GETOSS_ERROR_CODE = "10005";
    
    /**
     * Together with 10006 and 10007, these codes cover the three remote steps of an upload in
     * order: fetching the storage detail, the storage upload itself, and saving the upload record.
     */
    public static final String GETOSS_ERROR_MESSAGE = "Get upload error！";
    
    public static final String OSSUPLOAD_ERROR_CODE = "10006";
    
    public static final String OSSUPLOAD_ERROR_MESSAGE = "File upload failed！";
    
    public static final String SAVEUPLOAD_ERROR_CODE = "10007";
    
    public static final String SAVEUPLOAD_ERROR_MESSAGE = "Save upload failed！";
    
    public static final String UPLOADMODE_ERROR_CODE = "10008";
    
    public static final String UPLOADMODE_ERROR_MESSAGE = "Upload mode does not exist！";
    
    public static final String UPLOADJIEGUO_ERROR_CODE = "10009";
    
    public static final String UPLOADJIEGUO_ERROR_MESSAGE = "Upload result is empty！";
    
    public static final String GETOSSNUll_ERROR_CODE = "10010";
    
    public static final String GETOSSNUll_ERROR_MESSAGE = "Get upload information is empty！";
    
    public static final String File_OCCUPIED = "GET UPLOAD INFORMATION IS EMPTY！";
    
    public static final String File_OCCUPIEDCODE = "40004！";
    
    public static final String GETTOKEN_ERROR_CODE = "10012";
    
    public static final String GETTOKEN_ERROR_MESSAGE = "Get token as Failed！";

    public static final String GETLENTH_ERROR_CODE = "10013";

    public static final String GETLENTH_ERROR_MESSAGE = "Get length as Failed！";
    
    public static final String ONAIRUPLOD_ERROR_CODE = "10014";
    
    public static final String ONAIRUPLOD_ERROR_MESSAGE = "onair File upload failed！";
    
    public static final String ONAIRDOWN_ERROR_CODE = "10015";
    
    public static final String ONAIRDOWN_ERROR_MESSAGE = "Download failed！";
    
    /**
     * Reused as the code for the part and share field checks (partNumber, partNums, fileName,
     * name, storageId, relativePath). Those checks pass their own message text instead of
     * ONAIRDOWN_NOT_INPUTMESSAGE.
     */
    public static final String ONAIRDOWN_NOT_INPUT = "10016";
    
    public static final String ONAIRDOWN_NOT_INPUTMESSAGE = "The required parameters cannot be empty";
    
    
    
    //是否删除 1-是 2-否
    public static final String ISDELETEYES = "1";
    
    /**
     * Flag values are strings rather than numbers, so any comparison against them must use equals
     * on the text, for example "1" against "2".
     */
    public static final String ISDELETENO = "2";
    
    /**
     * Code for a successful result. It is the string "0", which differs from every error code
     * above.
     */
    public static final String SUCCESS = "0";
    
    // 权限 0-70 对已有文件可以查看 1001-修改相关信息及删除 1002-可上传 1003-可独立生成签名
    public static final String APPMYQX = "1001";
    
    //0-否1-是 是否空间满是否发送邮件
    public static final String APPKJBZ = "0";
    
    //0-否1-是 是否加锁
    public static final String APPJZ = "0";
    
    //0-否1-是 是否备注
    public static final String APPBCZ = "0";
    //aliyun域名
    public static final String DOMAINURL = "http://domain/";
    
    /**
     * Lowercase names for the storage modes. Callers compare them as plain strings, so letter case
     * must match exactly.
     */
    public static final String ALi = "ali";
    public static final String TENCENT = "tencent";
    public static final String ONAIR = "onair";
    //share
    public static final String SHARE= "share";
    public static final String REGISTER = "register";
    /**
     * Unlike the constants above, these six endpoint fields are not final. Any code can reassign
     * them at run time, and readers see whatever value was stored last.
     */
    public static String GETOSSDETAILURL ="http://172.22.1.186:8080/resourcesManager/appCode/0.9/companyId/userId/fileUpload/api/getOssDetail/";
    public static String SAVEFILEURL ="http://172.22.1.186:8080/resourcesManager/appCode/0.9/companyId/userId/fileUpload/api/saveUpload/";
    public static String FINDURL ="http://172.22.1.186:8080/resourcesManager/appCode/0.9/companyId/userId/fileUpload/api/findurl/";
    public static String PUBLICDETAIL ="http://ip/appCode/0.9/companyId/userId/fileUpload/api/getOssDetail/";
    public static String PUBLICDSAVE ="http://ip/appCode/0.9/companyId/userId/fileUpload/api/saveUpload/";
    public static String PUBLICFINDURL ="http://ip/appCode/0.9/companyId/userId/fileUpload/api/findurl/";
}
