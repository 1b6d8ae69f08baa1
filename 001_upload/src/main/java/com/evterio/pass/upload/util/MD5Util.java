/*
 * Computes a file's MD5 by streaming it in 8 KB chunks, so large files are never held in memory
 * whole.
 */
package com.evterio.pass.upload.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 * */
public class MD5Util {

	/**
	 * 文件内容的 md5, 32位十六进制
	 */
	public static String getFileMD5String(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// %032x keeps leading zeros: a digest starting with byte 0x0a gives "0a…" with all 32
			// characters, not a 31-character string.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is rethrown as IOException, so callers handle only one
			// checked exception.
			throw new IOException(e);
		}
	}
}
