/*
 * Holds the server base URL, built from the xiaomaolv.port system property with "18080" as the
 * default, and the loading view states.
 */
package com.rentano.xiaomaolv;

/**
 * 全局常量
 */
public class Constants {
	/** 服务器地址：本机，端口可由系统属性 xiaomaolv.port 设定 */
	public static final String API_URL = "http://127.0.0.1:" + System.getProperty("xiaomaolv.port", "18080");

	/** 加载页面的动画状态 */
	public enum LoadingAnimationStyle {
		LOAD_TYPE_FIRST, LOAD_TYPE_NO_REC, LOAD_TYPE_NET_ERROR, LOAD_TYPE_SUCC_FINISH
	}
}
