/*
 * Helpers for upload files: random names, downloading a URL to disk, cutting a file's tail into a
 * new file, building access addresses and taking a file name from a path. The chanageUrl overloads
 * rewrite shared static endpoint fields in UploadContants, so every later request in the same JVM
 * uses the new host.
 */
package com.evterio.pass.upload.util;

import com.evterio.pass.upload.common.UploadContants;
import com.evterio.pass.upload.domin.UploadOther;
import com.evterio.pass.upload.domin.UploadStreamRequest;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * 文件工具类
 * */
public class FileUtil {

	/**
	 * 得到32位的uuid
	 */
	public static String randomUUID() {
		return UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");
	}

	/**
	 * 下载网络文件到本地 path, 失败返回 false
	 */
	public static boolean httpDownload(String httpUrl, String path) {
		File file = new File(path);
		// Missing parent folders are created first so that Files.copy can write, and
		// REPLACE_EXISTING overwrites an earlier file at path.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (InputStream in = new URL(httpUrl).openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 切出文件 offset 之后的部分, 存为新文件
	 */
	public static File getFile(File file, long offset) throws Exception {
		// The part goes next to the source under a fresh UUID name, so each call creates a new
		// file that the caller must delete.
		File part = new File(file.getAbsoluteFile().getParentFile(), randomUUID());
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			// Seeking to offset 1000 in a 5000-byte file copies bytes 1000 to 4999 into a
			// 4000-byte part; an offset at or past the end gives an empty file.
			in.seek(offset);
			Files.copy(Channels.newInputStream(in.getChannel()), part.toPath());
		}
		return part;
	}

	/**
	 * 用指定地址替换服务接口中的ip
	 */
	public static void chanageUrl(UploadOther uploadOther) {
		chanageUrl(uploadOther.getUrl());
	}

	/**
	 * 用指定地址替换服务接口中的ip
	 */
	public static void chanageUrl(UploadStreamRequest uploadStreamRequest) {
		chanageUrl(uploadStreamRequest.getUrl());
	}

	private static void chanageUrl(String ip) {
		// A null or empty address leaves the endpoints unchanged; otherwise every "ip" in each
		// public template is replaced.
		if (ip != null && !"".equals(ip)) {
			UploadContants.GETOSSDETAILURL = UploadContants.PUBLICDETAIL.replace("ip", ip);
			UploadContants.SAVEFILEURL = UploadContants.PUBLICDSAVE.replace("ip", ip);
			UploadContants.FINDURL = UploadContants.PUBLICFINDURL.replace("ip", ip);
		}
	}

	/**
	 * 域名转为访问地址前缀, 自带 http:// 或 https:// 的保留其协议
	 */
	public static String getUrl(String domain) {
		if (domain.startsWith("http://") || domain.startsWith("https://")) {
			return domain + "/";
		}
		return UploadContants.DOMAINURL.replace("domain", domain);
	}

	/**
	 * 路径中的文件名称(最后一个 / 或 \ 之后的部分)
	 */
	public static String getfileName(String path) {
		// Takes the later of the last / and the last \: "a/b\c.txt" gives "c.txt"; with neither
		// separator, -1 + 1 = 0 returns the whole path.
		return path.substring(Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\")) + 1);
	}
}
