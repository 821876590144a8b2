/*
 * Runs one HTTP request off the UI thread and reports the outcome to a UplusHandler as a single
 * Message. run attaches the application-wide headers from GlobalApplication, logs the parameters,
 * calls HttpUtil.post or HttpUtil.get, logs the reply, then maps the JSON status field to msg.what
 * through succWhat. The Map constructor copies the entries into a fresh list, so run does not read
 * the caller's map.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.Constants;
import com.rentano.xiaomaolv.GlobalApplication;
import com.rentano.xiaomaolv.UplusHandler;
import com.rentano.xiaomaolv.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求线程：method 1 为POST表单，2 为GET；结果交给UplusHandler。
 * msg.what：status为0(及订单状态102、1000)时按type给成功码，其他status原样，无应答为-4；
 * msg.obj为应答文本，msg.arg2为请求开始时间。
 */
public class SubmitRequestThread extends Thread {
	private Context mCnt;
	private int method;
	private String url;
	private String tag;
	private UplusHandler mHandler;
	private List<BasicNameValuePair> params;
	private int type;

	public SubmitRequestThread(Context _mCnt, int _method, String _url, String _tag, UplusHandler _mHandler,
			List<BasicNameValuePair> _params, int _type) {
		mCnt = _mCnt;
		method = _method;
		url = _url;
		tag = _tag;
		mHandler = _mHandler;
		params = _params;
		type = _type;
	}

	public SubmitRequestThread(Context _mCnt, int _method, String _url, String _tag, UplusHandler _mHandler,
			Map<String, String> _map, int _type) {
		// Delegates with a new empty list, which this() assigns to params before the loop fills
		// it.
		this(_mCnt, _method, _url, _tag, _mHandler, new ArrayList<BasicNameValuePair>(), _type);
		for (Map.Entry<String, String> entry : _map.entrySet())
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
	}

	/** 请求期间显示加载页 */
	public void showLoadingAnimPage(View loadingView) {
		new ViewLoadingTools(mCnt, (RelativeLayout) loadingView).showLoadingDig(
				Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST, null);
	}

	@Override
	public void run() {
		long start = new Date().getTime();
		// Removing the API base leaves a short path for the log lines, e.g. API_URL + "user/login"
		// is logged as "user/login".
		String path = url.replace(Constants.API_URL, "");
		String result = null;
		try {
			List<BasicHeaderElement> headers = new ArrayList<BasicHeaderElement>();
			Map<String, String> headerMap = ((GlobalApplication) mCnt.getApplicationContext()).getHeaderMap();
			for (Map.Entry<String, String> entry : headerMap.entrySet())
				headers.add(new BasicHeaderElement(entry.getKey(), entry.getValue()));
			LogUtil.webLog(tag, path, params);
			// Any method value other than 1 falls through to GET.
			if (method == 1)
				result = HttpUtil.post(url, params, headers, mCnt);
			else
				result = HttpUtil.get(url, params, headers, mCnt);
			LogUtil.webLog(tag, path, result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = mHandler.obtainMessage();
		msg.obj = result;
		msg.arg2 = (int) start;
		msg.what = -4; // 无应答、应答不是JSON
		if (result != null) {
			try {
				// A body without a status field gives 0 from getIntValue and counts as success,
				// while a body that does not parse as a JSON object throws and keeps -4.
				int status = JSONObject.parseObject(result).getIntValue("status");
				// 102 订单已过期、1000 订单已支付，由成功处理里判断
				msg.what = (status == 0 || status == 102 || status == 1000) ? succWhat() : status;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// One message is sent per run, whatever happened above.
		mHandler.sendMessage(msg);
	}

	// 请求类型对应的成功码：1 succ, 2 succ2, 3 succ3, 4 succ_pn, 其他原样
	private int succWhat() {
		// For example, type 3 with status 0 gives what = 901, and type 7 gives 7.
		switch (type) {
		case 1:
			return 0;
		case 2:
			return 900;
		case 3:
			return 901;
		case 4:
			return 903;
		default:
			return type;
		}
	}
}
