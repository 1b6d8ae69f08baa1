/*
 * Serializes a map into a JSON object string with org.json.
 */
package com.evterio.pass.upload.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON 工具类
 * */
public class JsonUtil {

	public static String map2Json(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
