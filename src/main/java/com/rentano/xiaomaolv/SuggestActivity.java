/*
 * Collects a suggestion and a phone number from two text fields, checks them, and posts them with
 * the stored rid to the feedback endpoint on a SubmitRequestThread. Results come back through
 * mHandler, an UplusHandler built in initHandler. A success code shows a thank-you toast, writes a
 * log entry and closes the screen. A relogin code goes to login, and any unmatched code closes the
 * screen. initView must run before save can read the fields.
 */
package com.rentano.xiaomaolv;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.Validation;
import com.rentano.xiaomaolv.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈界面
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener{
	
	/* 提交数据 地址 */
	private static final String URL_FEEDBACK = Constants.API_URL
			+ "/feedback";
	
	// 控件
	private Button btn_back;
	private EditText et_suggest; // 建议内容
	private EditText et_phone; // 联系方式
	private TextView tv_title;
	
	private String suggest_content;
	private String suggest_phone;
	
	private UplusHandler mHandler = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
		initHandler();
	}
	
	private void initHandler() {
		// dig is passed as the handler's dialog, so UplusHandler dismisses it after every result
		// message.
		mHandler = new UplusHandler(SuggestActivity.this, dig) {
			public void succ(Message msg) {
				ToastUtil.showShort(SuggestActivity.this, "感谢您的建议！");
				// The path is URL_FEEDBACK with the API_URL prefix stripped, which leaves
				// "/feedback". The last two arguments are msg.arg2 and the current epoch
				// milliseconds minus msg.arg2.
				new WriteLog2Queue(SuggestActivity.this, gapp.getUid(), URL_FEEDBACK.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
				finish();
			}

			public void relogin(Message msg) {
				gotoLogin();
			}

			public void succ2(Message msg) {
				
			}

			@Override
			public void otherBis(Message msg) {
				finish();
			}

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
				
			}
		};
	}
	
	private void initView() {
		et_suggest = (EditText) findViewById(R.id.et_suggest_content);
		et_phone = (EditText) findViewById(R.id.et_suggest_phone);
		
		btn_back = (Button) findViewById(R.id.backBtn);
		
		tv_title = (TextView) findViewById(R.id.titleTV);
		tv_title.setText("意见反馈");
		
		btn_back.setOnClickListener(this);
	}
	
	@Override
	public void save(View view) {
		sendData();
	}
	@Override
	public void onClick(View v) {
		// initView registers this listener only on backBtn, so only that case does anything.
		switch (v.getId()) {
		case R.id.backBtn:
			finish(); 
			break;
		default:
			break;
		}
	}
	
	/***
	 * 获取输入数据，联网提交数据
	 */
	private void sendData() {
		// 获取输入数据
		suggest_content = et_suggest.getText().toString();
		// Content is checked before the phone. Empty content shows a toast and returns before any
		// request is sent. A phone that Validation.isMobileNO rejects also returns early.
		suggest_phone = et_phone.getText().toString();
		// 验证数据
		if (suggest_content == null || suggest_content.length() == 0) {
			ToastUtil.showShort(this, "请输入您宝贵的建议");
			return;
		}else if (!Validation.isMobileNO(suggest_phone)) {
			ToastUtil.showShort(this, "亲，手机号填错了");
			return;
		}
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null rid is sent as an empty string, so the rid parameter is always present.
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid() ));
		params.add(new BasicNameValuePair("content", suggest_content));
		params.add(new BasicNameValuePair("phone", suggest_phone));
		// 提交数据
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_FEEDBACK, TAG, mHandler, params, 1);
		// The request runs off the UI thread, and its outcome reaches mHandler's callbacks.
		mThread.start();
	
	}

}
