/*
 * Base Handler that turns a response code in msg.what into an action. The success codes 0, 900,
 * 901 and 903 and the relogin code -2 go to abstract callbacks that each screen fills in. Codes
 * -1, -3, -4, -6 and -7 show fixed toasts. Codes 100–899 show the server's "reason", and every
 * other code goes to otherBis. After any code it hides whichever loading views the chosen
 * constructor supplied.
 */
package com.rentano.xiaomaolv;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.ViewUtil;

/**
 * 网络请求结果处理
 */
public abstract class UplusHandler extends Handler {

	private Context mCnt;
	private Dialog dialog;
	private View loadingAnimView;
	private ImageView loadingIV;

	public UplusHandler(Context _mCnt, Dialog _dig) {
		mCnt = _mCnt;
		dialog = _dig;
	}

	public UplusHandler(ImageView _loadingIV, Context _mCnt) {
		mCnt = _mCnt;
		loadingIV = _loadingIV;
	}

	public UplusHandler(Context _mContext, Dialog _dialog, View _loadingAnimView) {
		mCnt = _mContext;
		dialog = _dialog;
		loadingAnimView = _loadingAnimView;
	}

	@Override
	public void handleMessage(Message msg) { // 重写Handler方法
		switch (msg.what) {
		case 0:
			LogUtil.i("UplusHandler", "msg.arg2=" + msg.arg2);
			succ(msg); // 成功的业务逻辑，自己定义
			break;
		case 900:
			succ2(msg); // 成功的业务逻辑，自己定义
			break;
		case 901:
			succ3(msg); // 成功的业务逻辑，自己定义
			break;
		case -1:
			ToastUtil.showShort(mCnt, "亲，请下载正版" + mCnt.getResources().getString(R.string.app_name));
			break;
		case -2:
			relogin(msg); // 错误的业务逻辑，自己定义
			break;
		case -3:
			ToastUtil.showShort(mCnt, "请求参数错误");
			break;
		case -4:
			ToastUtil.showShort(mCnt, "服务器不给力");
			break;
		case -6:
			ToastUtil.showShort(mCnt, "亲，请下载最新版的" + mCnt.getResources().getString(R.string.app_name));
			break;
		case -7:
			ToastUtil.showShort(mCnt, "暂无数据");
			break;
		case 903:
			succ_pn(msg);
			break;
		default:
			// Take msg.what=404 with obj {"reason":"x"}: it toasts "x". Without that key it toasts
			// an empty string, and with a null obj it shows "未知错误". Codes such as -5, 902 or 1000
			// fall through to otherBis.
			if (msg.what >= 100 && msg.what <= 899) {
				String show = "";
				if (msg.obj == null) {
					show = "未知错误";
				} else {
					// obj's toString must be JSON object text.
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					if (jo.containsKey("reason")) {
						show = jo.getString("reason");
					}
				}
				ToastUtil.showShort(mCnt, show);
				break;
			} else {
				otherBis(msg);
				break;
			}
		}
		// Cleanup runs after every branch, including callbacks that finish the activity. Fields a
		// constructor did not set stay null and are skipped.
		if (dialog != null)
			dialog.dismiss();
		if (loadingIV != null)
			loadingIV.setVisibility(View.GONE);
		if (loadingAnimView != null) {
			loadingAnimView.setVisibility(View.GONE);
			ViewUtil.stopLoadingAnim(loadingAnimView);
		}
	}

	/**
	 * 成功的业务逻辑
	 * 
	 * @param msg
	 */
	public abstract void succ(Message msg);

	/**
	 * 需要重新登录的业务逻辑
	 * 
	 * @param msg
	 */
	public abstract void relogin(Message msg);

	/**
	 * 其他业务。HTTP访问，但服务器返回固定值后的判断
	 * 
	 * @param msg
	 */
	public abstract void otherBis(Message msg);

	/**
	 * 成功的业务逻辑 接口2
	 * 
	 * @param msg
	 */
	public abstract void succ2(Message msg);

	/**
	 * 成功的业务逻辑 接口3
	 * 
	 * @param msg
	 */
	public abstract void succ3(Message msg);

	/**
	 * 推送消息处理规则
	 */
	public abstract void succ_pn(Message msg);
}
