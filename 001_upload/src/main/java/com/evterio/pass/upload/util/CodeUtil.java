/*
 * Decodes Base64 text and decrypts it with Triple DES in ECB mode with PKCS5 padding under the
 * fixed class key, returning the plaintext as UTF-8.
 */
package com.evterio.pass.upload.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密资源管理服务下发的 3DES 加密信息(账号, 密钥, 存储路径)
 * */
public class CodeUtil {

	/**3DES 密钥(24位), 与资源管理服务一致**/
	private static final String KEY = "evterio-pass-upload-3des";

	public static String decoder3des(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
		// Malformed Base64, a wrong key or bad padding throws, and the error reaches the caller
		// through the declared Exception.
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
