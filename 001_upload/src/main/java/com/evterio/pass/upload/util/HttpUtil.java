/*
 * Sends HTTP POST requests with a JSON, form-encoded or multipart body and returns the response
 * body as a string. Every public method ends in the private post, which opens a new default client
 * for each call and closes client and response after reading. Any non-200 status, I/O error or
 * runtime error becomes null, so callers cannot tell these failures apart.
 */
package com.evterio.pass.upload.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 工具类, 请求失败时返回 null
 * */
public class HttpUtil {

	/**
	 * 发送 JSON 请求
	 */
	public static String sendPost(String url, String body) {
		// The body goes out as application/json in UTF-8, and the response is decoded as UTF-8.
		return post(url, new StringEntity(body, ContentType.APPLICATION_JSON), "UTF-8");
	}

	/**
	 * 发送 JSON 请求
	 */
	public static String postJson(String url, String json) {
		return sendPost(url, json);
	}

	/**
	 * 发送表单请求
	 */
	public static String post(Map<String, String> params, String url) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each map entry becomes one form field, in the map's iteration order; a null params map
		// throws NullPointerException here, before any request is sent.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return post(url, new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8), "UTF-8");
	}

	/**
	 * 上传文件(multipart), charset 为返回结果的编码, 为空时用 UTF-8
	 */
	public static String postFile(String url, MultipartEntity entity, String charset) {
		return post(url, entity, charset == null || "".equals(charset) ? "UTF-8" : charset);
	}

	private static String post(String url, HttpEntity entity, String charset) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(httpPost)) {
			// The body is read before the status is checked, so the response is fully consumed
			// even when null is returned, e.g. for a 500 reply.
			String result = EntityUtils.toString(response.getEntity(), charset);
			return response.getStatusLine().getStatusCode() == 200 ? result : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
