/*
 * Runs the sign-up screen: the user enters a phone number, requests an SMS code, types the code
 * and a password, and submits. Text watchers keep the code button enabled only for an 11-character
 * number, and the register button clickable only when phone, code and password are all non-empty.
 * Both requests run on SubmitRequestThread and report back through the single UplusHandler built
 * in initHandler. A successful registration stores the user with an MD5-hashed password and moves
 * on to the address screen.
 */
package com.rentano.xiaomaolv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.model.UserBean;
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
 * The activity is its own click listener, checkbox listener and text watcher for the code and
 * password fields, so every edit of those fields re-runs isBtnCanClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {
	public static final int NONE_INVITATIONCODE = 10000;
	private static final String URL_TEST = "http://203.0.113.10/mobile/register/protocol.html";
	private static final String URL_BETA = "http://www.app-host.example/mobile/xiaomaolv/user_protocol.html";
	private static final String PROTOCOL_TITLE = "《“小毛驴”服务协议》";
	private EditText register_username_et, register_verifycode_et,
			register_psw_et, register_invitationcode_et;
	private Button btn_clock, btn_register, btn_back;
	/**
	 * True while the password is masked; the eye icon flips it together with the field's
	 * transformation method.
	 */
	private boolean see_forbidden = true;
	private ImageView see_forbidden_img;
	private TextView insureContent;
	private ProgressDialog mypDialog;
	private static final String URL_USER_VERIFYCODE = Constants.API_URL
			+ "/mcode";
	/**
	 * Sent as "type" and "mode" with the SMS code request only, not with the registration request.
	 */
	private String register_type = "vcode";
	private String register_mode = "deployed";
	// from et
	private String register_verifycode, password_from_et = "",
			loginName_from_et = "", nickname_from_et = "",
			userSchool_from_et = "", userGrade_from_et = "",
			addPro_from_et = "", addCity_from_et = "", addZone_from_et = "",
			vcode_from_et = "";
	private static final String URL_USER_REGISTER = Constants.API_URL + "/user";
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		gapp = (GlobalApplication) getApplication();
		// The literal comparison is always true, so the mode sent is "deployed".
		register_mode = "beta".equals("beta") ? "deployed" : "test";
		initActivityTitle("注册");
		init();
		initHandler();
	}

	/**
	 * Checks raw lengths, so a field holding only spaces still counts as filled; register() trims
	 * and rejects it later. The disabled colour is white with alpha 0x51.
	 */
	private void isBtnCanClick() {
		if (register_username_et.getText().toString().length() != 0
				&& register_verifycode_et.getText().toString().length() != 0
				&& register_psw_et.getText().toString().length() != 0) {

			btn_register.setClickable(true);
			btn_register.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			btn_register.setClickable(false);
			btn_register.setTextColor(Color.parseColor("#51FFFFFF"));
		}
	}

	private void initHandler() {
		// One handler serves both requests: succ2 takes a reply carrying "smscode", and succ takes
		// the registration reply.
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ3(Message msg) {

			}

			@Override
			public void succ2(Message msg) {
				try {
					// A parse failure is only printed, and the timing log below is still written.
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					register_verifycode = jo.getString("smscode");
					if (!"beta".equals("beta"))
						ToastUtil.showShort(RegisterActivity.this,
								register_verifycode);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Logs the path with the API base stripped, so URL_USER_VERIFYCODE becomes
				// "/mcode".
				new WriteLog2Queue(RegisterActivity.this, gapp.getUid(),
						URL_USER_VERIFYCODE.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();

			}

			@Override
			public void succ(Message msg) {
				ToastUtil.showShort(RegisterActivity.this, "注册成功");
				new WriteLog2Queue(RegisterActivity.this, gapp.getUid(),
						URL_USER_REGISTER.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				try {
					// rid and uid are copied only when the reply has them; login name and password
					// come from the values register() captured before sending.
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					UserBean user = new UserBean();
					if (json.containsKey("rid"))
						user.setRid(json.getString("rid"));
					if (json.containsKey("uid"))
						user.setUid(json.getInteger("uid"));
					user.setLoginName(loginName_from_et);
					// The saved password is the MD5 hash, matching what was sent to the server.
					user.setPassword(MD5Util.md5(password_from_et));
					gapp.saveUser(user);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even if the reply could not be parsed, so the user always leaves this
				// screen after success.
				addrAdd();

			}

			@Override
			public void relogin(Message msg) {

			}

			@Override
			public void otherBis(Message msg) {

			}

			@Override
			public void succ_pn(Message msg) {
			}
		};

	}

	/**
	 * Passes the phone number and a "fromTag" to the address screen, then finishes so Back does
	 * not return to registration.
	 */
	protected void addrAdd() {
		Intent i = new Intent(RegisterActivity.this, AddrAddActivity.class);
		i.putExtra("fromTag", "RegisterActivity");
		i.putExtra("phone", loginName_from_et);
		startActivity(i);
		finish();
	}

	private void init() {
		btn_clock = (Button) findViewById(R.id.btn_get_verifycode);
		btn_clock.setOnClickListener(this);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		register_username_et = (EditText) findViewById(R.id.register_username);
		register_verifycode_et = (EditText) findViewById(R.id.register_verifycode);
		register_psw_et = (EditText) findViewById(R.id.register_password);
		register_invitationcode_et = (EditText) findViewById(R.id.register_invitationcode);

		btn_back = (Button) findViewById(R.id.backBtn);
		btn_back.setOnClickListener(this);

		see_forbidden_img = (ImageView) findViewById(R.id.see_forbidden_img);
		see_forbidden_img.setOnClickListener(this);

		insureContent = (TextView) findViewById(R.id.tv_insureContent);
		insureContent.setOnClickListener(this);

		// The phone field uses mTextWatcher, which also toggles the code button; the other two use
		// the activity's own watcher. Both paths end in isBtnCanClick.
		register_username_et.addTextChangedListener(mTextWatcher);
		register_verifycode_et.addTextChangedListener(this);
		register_psw_et.addTextChangedListener(this);

		// Sets the register button's initial state from whatever the fields hold at start.
		isBtnCanClick();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.see_forbidden_img:
			if (see_forbidden == true) {
				see_forbidden = false;
				see_forbidden_img.setImageResource(R.drawable.et_see);
				// HideReturnsTransformationMethod shows the password as plain text.
				register_psw_et
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				see_forbidden = true;
				see_forbidden_img.setImageResource(R.drawable.et_see_forbidden);
				register_psw_et
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_get_verifycode:
			getVerifycode();
			break;
		case R.id.tv_insureContent:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url",
					"beta".equals("test") ? URL_TEST : URL_BETA);
			intent.putExtra("title", PROTOCOL_TITLE);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getVerifycode() {
		// Stores the phone in loginName_from_et, which succ and addrAdd read later.
		loginName_from_et = register_username_et.getText().toString();

		if (!Validation.isMobileNO(loginName_from_et)) {
			ToastUtil.showShort(RegisterActivity.this, "请输入正确的手机号");
		} else {
			// The countdown starts before the request is sent, and it starts only after the number
			// passes Validation.isMobileNO.
			MyCounterTimer timeCount = new MyCounterTimer(btn_clock);
			timeCount.start();

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			// An empty string is sent when no rid is held yet.
			params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? ""
					: gapp.getRid()));
			params.add(new BasicNameValuePair("phone", loginName_from_et));
			params.add(new BasicNameValuePair("type", register_type));
			params.add(new BasicNameValuePair("mode", register_mode));
			params.add(new BasicNameValuePair("appName", "xiaomaolv"));
			SubmitRequestThread mThread = new SubmitRequestThread(this,
					1, URL_USER_VERIFYCODE, TAG,
					mHandler, params, 2);
			mThread.start();

		}
	}

	/**
	 * Depends on register() having filled loginName_from_et, vcode_from_et and password_from_et;
	 * only the MD5 hash of the password is sent.
	 */
	private void getRegisterResult() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? ""
				: gapp.getRid()));
		params.add(new BasicNameValuePair("password", MD5Util
				.md5(password_from_et)));
		params.add(new BasicNameValuePair("loginName", loginName_from_et));
		params.add(new BasicNameValuePair("vcode", vcode_from_et));
		params.add(new BasicNameValuePair("appName", "xiaomaolv"));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_USER_REGISTER, TAG, mHandler,
				params, 1);
		mThread.start();
	}

	private void register() {
		// Guards against views that were not found, before any getText call.
		if (register_username_et == null || register_verifycode_et == null
				|| register_psw_et == null
				|| register_invitationcode_et == null) {
			ToastUtil.showShort(RegisterActivity.this, "注册失败");
			return;
		}
		loginName_from_et = register_username_et.getText().toString();
		vcode_from_et = register_verifycode_et.getText().toString();
		password_from_et = register_psw_et.getText().toString();
		final String invitationcode = register_invitationcode_et.getText()
				.toString();
		// 验证内容-----------------
		// 手机号码验证
		if (loginName_from_et.trim().length() == 0) {
			ToastUtil.showShort(RegisterActivity.this, "手机号码不能为空");

		} else {
			if (!Validation.isMobileNO(loginName_from_et)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入正确的手机号");
			} else {
				// 验证码验证
				if (vcode_from_et.trim().length() == 0) {
					ToastUtil.showShort(RegisterActivity.this, "验证码不能为空");
				} else {
					// 密码验证
					if (password_from_et.trim().length() == 0) {
						ToastUtil.showShort(RegisterActivity.this, "密码不能为空");
					} else {
						if (password_from_et.trim().length() < 6
								|| password_from_et.trim().length() > 16) {
							ToastUtil.showShort(RegisterActivity.this,
									"请输入6位至16位的密码");
						} else {
							// 邀请码为选填，不影响注册
							if (invitationcode.trim().length() == 0) {
							}
							// The invitation code is read but not sent; registration proceeds
							// whether or not it is empty.
							getRegisterResult();
						}
					}
				}
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only clickability changes here; the text colour set by isBtnCanClick stays as it was.
		if (isChecked) {
			btn_register.setClickable(true);
		} else {
			btn_register.setClickable(false);
		}
	}

	/**
	 * Tracks the phone field. temp is set in onTextChanged, which runs before afterTextChanged, so
	 * it holds the current text when it is read.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 11 characters enables the code button; 10 or 12 disables it. Format checks
			// wait until the click.
			if (temp.length() == 11) {
				try {
					// View.setBackground exists only from API 16; on older platforms the call
					// throws NoSuchMethodError and setBackgroundResource is used instead.
					btn_clock.setBackground(getResources().getDrawable(
							R.drawable.btn_auth_focusable));
				} catch (NoSuchMethodError e) {
					btn_clock
							.setBackgroundResource(R.drawable.btn_auth_focusable);
				}
				btn_clock.setTextColor(Color.parseColor("#FFFFFF"));
				btn_clock.setEnabled(true);
			} else {
				try {
					btn_clock.setBackground(getResources().getDrawable(
							R.drawable.btn_auth_unfocusable));
				} catch (NoSuchMethodError e) {
					btn_clock
							.setBackgroundResource(R.drawable.btn_auth_unfocusable);
				}
				btn_clock.setTextColor(Color.parseColor("#808080"));
				btn_clock.setEnabled(false);
			}
			// Re-evaluates the register button too, because this watcher replaces the activity's
			// watcher on the phone field.
			isBtnCanClick();
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		isBtnCanClick();
	}

}
