/*
 * Holds one request's timing and, on write, appends it as a pipe-separated line to the queue in
 * GlobalApplication, e.g. uid 7, path "user/login", start 12345 and duration 230 give
 * "7|user/login|12345|230".
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;

import com.rentano.xiaomaolv.GlobalApplication;

/**
 * 请求耗时日志：每个请求一行放入GlobalApplication的日志队列，队列满时丢弃
 */
public class WriteLog2Queue {
	private Context mCnt;
	private int uid;
	private String path;
	private int start;
	private long duration;

	public WriteLog2Queue(Context _mCnt, int _uid, String _path, int _start, long _duration) {
		mCnt = _mCnt;
		uid = _uid;
		path = _path;
		start = _start;
		duration = _duration;
	}

	public void write() {
		GlobalApplication gapp = (GlobalApplication) mCnt.getApplicationContext();
		gapp.getWebLogQueue().offer(uid + "|" + path + "|" + start + "|" + duration);
	}
}
