/*
 * Base for the app's screens. In onCreate it caches the application object and creates the
 * blocking loading dialog, so subclasses must call super.onCreate before they use gapp or dig. It
 * also provides title, back, login and title-bar button helpers that layouts and subclasses use.
 */
package com.rentano.xiaomaolv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.xiaomaolv.view.YsmsLoadingDig_Submit;

/**
 * 所有界面的基类：应用对象、网络请求处理、加载对话框、标题栏
 */
public class BaseActivity extends Activity {
	/**
	 * Takes the runtime subclass name, such as "AddrListActivity", so each screen tags its
	 * requests differently.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected GlobalApplication gapp;
	protected UplusHandler mHandler;
	protected Dialog dig;
	protected RelativeLayout loadingIncludeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gapp = (GlobalApplication) getApplication();
		dig = new YsmsLoadingDig_Submit(this);
	}

	/**
	 * 设置标题栏文字
	 */
	public void initActivityTitle(String title) {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		// The check lets layouts without a title view call this without crashing.
		if (titleTV != null) {
			titleTV.setText(title);
		}
	}

	/**
	 * 跳转到登录界面
	 */
	public void gotoLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/** 标题栏返回按钮 */
	public void back(View view) {
		finish();
	}

	/** 标题栏右侧按钮 */
	public void save(View view) {
	}
}
