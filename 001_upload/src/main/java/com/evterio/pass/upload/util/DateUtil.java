/*
 * Gives the current time as text in the pattern yyyy-MM-dd HH:mm:ss, using the default time zone.
 * It builds a new formatter on each call, so no formatter instance is shared between threads.
 */
package com.evterio.pass.upload.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 * */
public class DateUtil {

	/**
	 * 当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
