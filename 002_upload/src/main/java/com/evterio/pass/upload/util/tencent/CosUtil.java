/*
 * Uploads a local file to Tencent COS with the v4 SDK and returns the service's raw JSON reply.
 */
package com.evterio.pass.upload.util.tencent;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.request.UploadFileRequest;
import com.qcloud.cos.sign.Credentials;

/**
 * 腾讯云 COS(v4) 上传工具类
 * */
public class CosUtil {

	/**
	 * 上传本地文件, coscode 为上传域名, 返回 COS 的 JSON 结果
	 */
	public static String upload(String coscode, String appId, String secretKey, String secretId, String bucketName,
			String cosPath, String localPath) {
		ClientConfig clientConfig = new ClientConfig();
		clientConfig.setUploadCosEndPointDomain(coscode);
		// appId must parse as a long, or NumberFormatException is thrown before any upload starts.
		COSClient cosClient = new COSClient(clientConfig, new Credentials(Long.parseLong(appId), secretId, secretKey));
		try {
			return cosClient.uploadFile(new UploadFileRequest(bucketName, cosPath, localPath));
		} finally {
			// Each call builds its own client and shuts it down in finally, even when uploadFile
			// throws.
			cosClient.shutdown();
		}
	}
}
