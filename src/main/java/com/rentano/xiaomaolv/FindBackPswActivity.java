/*
 * Resets a forgotten password in two requests. The first sends a verification code to a valid
 * mobile number and starts the button countdown. The second checks the number, the code and a new
 * password of 6 to 16 characters, then sends the password as an MD5 hash. On success the screen
 * opens login with the account and the typed password filled in, and then closes. Both inputs are
 * read into fields at click time, so succ can use what was actually submitted.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentano.xiaomaolv.util.MD5Util;
import com.rentano.xiaomaolv.util.MyCounterTimer;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.Validation;
import com.rentano.xiaomaolv.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码：手机验证码 + 新密码
 */
public class FindBackPswActivity extends BaseActivity implements View.OnClickListener {

	private static final String URL_USER_VERIFYCODE = Constants.API_URL + "/mcode";
	private static final String URL_FINDBACK_PSW = Constants.API_URL + "/user/findpwd";

	private EditText account_et, verifycode_et, psw_et;
	private Button btn_clock, btn_confirm;

	/**
	 * These start as empty strings and are overwritten on each click; succ reads loginName_from_et
	 * and password_from_et after the reset succeeds.
	 */
	private String loginName_from_et = "", vcode_from_et = "", password_from_et = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_psw_activity);
		initActivityTitle("找回密码");
		init();
		initHandler();
	}

	private void init() {
		account_et = (EditText) findViewById(R.id.findbackPsw_account_input);
		verifycode_et = (EditText) findViewById(R.id.findbackPsw_verifycode);
		psw_et = (EditText) findViewById(R.id.findbackPsw_psw_input);

		btn_clock = (Button) findViewById(R.id.findbackPsw_get_verifycode);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_clock.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ2(Message msg) {
				ToastUtil.showShort(FindBackPswActivity.this, "验证码已发送");
				new WriteLog2Queue(FindBackPswActivity.this, gapp.getUid(),
						URL_USER_VERIFYCODE.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ(Message msg) {
				ToastUtil.showShort(FindBackPswActivity.this, "密码已重置，请登录");
				new WriteLog2Queue(FindBackPswActivity.this, gapp.getUid(),
						URL_FINDBACK_PSW.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				// 带上账号和新密码回到登录界面
				Intent intent = new Intent(FindBackPswActivity.this, LoginActivity.class);
				// The login screen gets the password as typed, not the hash that was sent to the
				// server.
				intent.putExtra("loginName", loginName_from_et);
				intent.putExtra("password", password_from_et);
				// If a login screen is already in the back stack, the screens above it are cleared
				// and that one is reused.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findbackPsw_get_verifycode:
			getVerifycode();
			break;
		case R.id.btn_confirm:
			findBackPsw();
			break;
		default:
			break;
		}
	}

	private void getVerifycode() {
		loginName_from_et = account_et.getText().toString();
		// An invalid number shows a toast and returns before the countdown starts or any request
		// is sent.
		if (!Validation.isMobileNO(loginName_from_et)) {
			ToastUtil.showShort(this, "请输入正确的手机号");
			return;
		}
		// The countdown starts before the request, so the button is locked even if the request
		// later fails.
		new MyCounterTimer(btn_clock).start();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A missing rid is sent as an empty string, because the user may not be logged in on this
		// screen.
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("phone", loginName_from_et));
		params.add(new BasicNameValuePair("type", "findpwd"));
		params.add(new BasicNameValuePair("mode", "deployed"));
		params.add(new BasicNameValuePair("appName", "xiaomaolv"));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_USER_VERIFYCODE, TAG, mHandler, params, 2);
		mThread.start();
	}

	/**
	 * 依次校验手机号、验证码、新密码，第一个不对的提示出来
	 */
	private void findBackPsw() {
		loginName_from_et = account_et.getText().toString();
		vcode_from_et = verifycode_et.getText().toString();
		password_from_et = psw_et.getText().toString();

		// Checks stop at the first failure, so exactly one toast is shown; for example, a valid
		// phone, a code and the password "12345" reach the length check and show the 6 to 16
		// message.
		if (loginName_from_et.trim().length() == 0) {
			ToastUtil.showShort(this, "手机号码不能为空");
		} else if (!Validation.isMobileNO(loginName_from_et)) {
			ToastUtil.showShort(this, "请输入正确的手机号");
		} else if (vcode_from_et.trim().length() == 0) {
			ToastUtil.showShort(this, "验证码不能为空");
		} else if (password_from_et.trim().length() == 0) {
			ToastUtil.showShort(this, "密码不能为空");
		} else if (password_from_et.trim().length() < 6
				|| password_from_et.trim().length() > 16) {
			ToastUtil.showShort(this, "请输入6位至16位的密码");
		} else {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
			params.add(new BasicNameValuePair("loginName", loginName_from_et));
			params.add(new BasicNameValuePair("vcode", vcode_from_et));
			// The hash is computed from the untrimmed text, so leading or trailing spaces become
			// part of the password.
			params.add(new BasicNameValuePair("password", MD5Util.md5(password_from_et)));
			params.add(new BasicNameValuePair("appName", "xiaomaolv"));
			SubmitRequestThread mThread = new SubmitRequestThread(this,
					1, URL_FINDBACK_PSW, TAG, mHandler, params, 1);
			// Only the reset request shows the blocking dialog; the code request relies on the
			// countdown button instead.
			dig.show();
			mThread.start();
		}
	}
}
