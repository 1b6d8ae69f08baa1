/*
 * Joins already-open file streams, in list order, into one destination file and reports whether
 * that worked.
 */
package com.evterio.pass.upload.util;

import com.evterio.pass.upload.common.UploadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MergeFile {
	
	private static final int BUFFER_LENGTH = 10240;
	/**
	 * 
	 * <p>Title: merge</p>
	 * <p>Description: 用来进行本地文件的合并</p>
	 * @param listFiles 要合并的文件集合
	 * @param strDestPath 合并后存放的路径和文件名称
	 */
	public static boolean merge(List<FileInputStream> listFiles, String strDestPath) {
		
		boolean blnMerge = false;
		
		// A null or empty list returns false without touching the destination.
		if (null != listFiles && listFiles.size() > 0) {
			Enumeration<FileInputStream> enumeration = Collections.enumeration(listFiles);
			System.out.println(strDestPath);
			// SequenceInputStream reads each stream to its end before moving on, so the output is
			// the inputs laid end to end; try-with-resources closes both streams again.
			try (SequenceInputStream sin = new SequenceInputStream(enumeration);			//文件合并流
					FileOutputStream fout = new FileOutputStream(new File(strDestPath))) {
				// Copies in 10240-byte chunks, writing only the len bytes each read returned.
				byte[] b = new byte[BUFFER_LENGTH];						
				int len = 0;
				
				while ((len = sin.read(b)) != -1) {					//合并过程
					fout.write(b, 0, len);
				}
				
				fout.close();
				sin.close();
				
				//如果没有出异常,将标志变量置为true
				blnMerge = true;
				
			} catch (Exception e) {
				System.out.println("合并文件出错了！");
				e.printStackTrace();
				// Every error becomes an UploadException with code "10016", so a non-empty list
				// never yields false.
				throw new UploadException("本地合并出错了" + e.getMessage(), "10016");
			} 
			
			
		}
		return blnMerge;
	}
	
	
	
}
