/*
 * Thin wrappers over Android info-level logging; the webLog overloads write the request path
 * followed by either the parameter list or the reply text.
 */
package com.rentano.xiaomaolv.util;

import android.util.Log;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 日志
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** 网络请求的参数 */
	public static void webLog(String tag, String path, List<BasicNameValuePair> params) {
		Log.i(tag, path + " params: " + params);
	}

	/** 网络请求的返回 */
	public static void webLog(String tag, String path, String reply) {
		Log.i(tag, path + " reply: " + reply);
	}
}
