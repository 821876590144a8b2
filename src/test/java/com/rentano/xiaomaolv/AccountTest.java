/*
 * Robolectric tests that drive the log-in, registration, password-recovery and agreement screens
 * through an AppDriver, checking each toast, the screen on top and what GlobalApplication saves.
 * Each test has its own AppDriver, whose constructor starts the server the app talks to. Some
 * tests first create an account there with AppDriver.login. smsCode reads a verification code back
 * from the server, so a test can type either the right code or one that surely differs.
 */
package com.rentano.xiaomaolv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;

import com.rentano.xiaomaolv.model.UserBean;
import com.rentano.xiaomaolv.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Log in, register, find the password, the agreement page. Phones 138000006xx. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit makes a new instance for each test method, so the screen stack and recorded intents
	 * never carry over from one test to the next.
	 */
	private final AppDriver d = new AppDriver();

	/** The code the server sent to that phone: as reading the SMS, ask the server again (a resend). */
	private String smsCode(String phone, String type) throws Exception {
		// The form is built by hand rather than with the key/value call, so rid stays empty
		// instead of taking the saved user's rid; the code comes back in the smscode field.
		return d.call("/mcode", "rid=&phone=" + phone + "&type=" + type + "&mode=deployed&appName=xiaomaolv")
				.getString("smscode");
	}

	@Test
	public void logIn() throws Exception {
		// The account must exist on the server for the right password to succeed later; login also
		// saves this user locally, which the next lines wipe.
		d.login("13800000601", "secret601");
		GlobalApplication gapp = (GlobalApplication) d.app;
		d.app.getSharedPreferences("baseInfo", 0).edit().clear().commit();	// 一个新装的应用
		d.start(LoginActivity.class);
		// The button becomes clickable only once both fields hold text, and a lone space counts,
		// so blank input is caught on click, not by disabling.
		assertFalse(d.find("login_btn").isClickable());
		d.type("login_account_input", "13800000601");
		assertFalse(d.find("login_btn").isClickable());
		d.type("login_psw_input", " ");
		assertTrue(d.find("login_btn").isClickable());
		d.click("login_btn");
		assertEquals("请输入密码", d.toast());
		// A single space counts as empty for both fields: a blank password is reported, then a
		// blank account.
		d.type("login_account_input", " ");
		d.type("login_psw_input", "wrong601");
		d.click("login_btn");
		assertEquals("请输入用户名", d.toast());
		d.type("login_account_input", "13800000601");
		d.click("login_btn");
		// A wrong password keeps LoginActivity on top.
		assertEquals("登录失败，用户名或密码错误", d.toast());
		assertEquals(LoginActivity.class, d.top().getClass());

		d.type("login_psw_input", "secret601");
		d.click("login_btn");
		assertEquals("登录成功", d.toast());
		assertEquals(MainActivity.class, d.top().getClass());
		// The saved user keeps only the MD5, no stored preference contains the plain password, and
		// the server's rid also becomes the app's current rid.
		UserBean saved = gapp.getSavedUser();
		assertEquals(MD5Util.md5("secret601"), saved.getPassword());	// 不存明文密码
		assertFalse(gapp.getSharedPreferences("baseInfo", 0).getAll().toString().contains("secret601"));
		assertEquals(saved.getRid(), gapp.getRid());
		assertTrue(saved.getUid() > 0);

		// 再次打开登录页：保存的用户填好两栏，一点即登录
		d.start(LoginActivity.class);
		// The prefilled fields log in without typing, and the stored password is still the MD5 of
		// the original rather than a hash of the hash.
		assertEquals("13800000601", d.text("login_account_input"));
		d.click("login_btn");
		assertEquals("登录成功", d.toast());
		assertEquals(MD5Util.md5("secret601"), gapp.getSavedUser().getPassword());
	}

	@Test
	public void registerGoesOnToAddress() throws Exception {
		d.start(LoginActivity.class);
		d.click("login_register_tv");
		assertEquals(RegisterActivity.class, d.top().getClass());
		// 12345678901 enables the button, yet the click refuses it, so the format is checked on
		// click.
		assertFalse(d.find("btn_get_verifycode").isEnabled());
		d.type("register_username", "12345678901");
		assertTrue(d.find("btn_get_verifycode").isEnabled());
		d.click("btn_get_verifycode");
		assertEquals("请输入正确的手机号", d.toast());

		d.type("register_username", "13800000602");
		d.click("btn_get_verifycode");
		// A valid phone starts a countdown: the button disables, and after two seconds of looper
		// time its label ends in the seconds unit.
		assertFalse(d.find("btn_get_verifycode").isEnabled());
		d.waitSeconds(2);
		assertTrue(d.text("btn_get_verifycode").endsWith("秒"));
		String code = smsCode("13800000602", "vcode");

		// 依次校验：验证码，再密码长度
		d.click("btn_register");
		assertEquals("验证码不能为空", d.toast());
		// With the code still empty, a ten-digit phone reports the phone, so the phone is checked
		// before the code.
		d.type("register_username", "1380000060");
		d.click("btn_register");
		assertEquals("请输入正确的手机号", d.toast());
		d.type("register_username", "13800000602");
		d.type("register_verifycode", code);
		// Five characters is one below the six-character minimum.
		d.type("register_password", "12345");
		d.click("btn_register");
		assertEquals("请输入6位至16位的密码", d.toast());
		// 小眼睛显示、再隐藏密码
		EditText psw = (EditText) d.find("register_password");
		// Each tap of the eye icon toggles between plain and masked text.
		d.click("see_forbidden_img");
		assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		d.click("see_forbidden_img");
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);

		d.type("register_password", "secret602");
		// Any six-digit code other than the real one makes the server answer with its wrong-code
		// message.
		d.type("register_verifycode", "000000".equals(code) ? "111111" : "000000");
		d.click("btn_register");
		assertEquals("验证码错误", d.toast());
		d.type("register_verifycode", code);
		d.click("btn_register");
		assertEquals("注册成功", d.toast());
		// Registration goes on to AddrAddActivity, with the phone in the second editText row and
		// the back button hidden.
		assertEquals(AddrAddActivity.class, d.top().getClass());
		assertEquals("13800000602", ((EditText) d.find("editText", 1)).getText().toString());
		assertFalse(d.find("backBtn").isShown());
		UserBean saved = ((GlobalApplication) d.app).getSavedUser();
		assertEquals("13800000602", saved.getLoginName());
		assertEquals(MD5Util.md5("secret602"), saved.getPassword());

		// 已注册的手机号：显示服务器的原因
		d.start(RegisterActivity.class);
		// A phone that is already registered is refused when asking for a code, with the server's
		// reason as the toast.
		d.type("register_username", "13800000602");
		d.click("btn_get_verifycode");
		assertEquals("该手机号已注册", d.toast());
	}

	@Test
	public void agreementPage() {
		d.start(RegisterActivity.class);
		// The agreement link opens WebViewActivity, and ShadowWebView records both the loaded page
		// and the header map that was passed with it.
		d.click("tv_insureContent");
		assertEquals(WebViewActivity.class, d.top().getClass());
		assertEquals("《“小毛驴”服务协议》", d.text("titleTV"));
		ShadowWebView web = shadowOf((WebView) d.find("webView"));
		assertEquals("http://www.app-host.example/mobile/xiaomaolv/user_protocol.html", web.getLastLoadedUrl());
		assertEquals(((GlobalApplication) d.app).getHeaderMap(), web.getLastAdditionalHttpHeaders());
	}

	@Test
	public void findPassword() throws Exception {
		// Saves a user with an old password, so the login fields after recovery show that the new
		// one replaced it.
		d.login("13800000603", "old603");	// 保存着旧密码
		d.start(LoginActivity.class);
		d.click("login_findback_tv");
		assertEquals(FindBackPswActivity.class, d.top().getClass());
		// 依次校验：手机号，验证码，密码长度，再由服务器校验验证码
		d.click("btn_confirm");
		assertEquals("手机号码不能为空", d.toast());
		d.type("findbackPsw_account_input", "1380000060");
		d.click("btn_confirm");
		assertEquals("请输入正确的手机号", d.toast());
		d.type("findbackPsw_account_input", "13800000603");
		// Asks for a code first, so the server has a findpwd code for this phone to hand back.
		d.click("findbackPsw_get_verifycode");
		d.click("btn_confirm");
		assertEquals("验证码不能为空", d.toast());
		String code = smsCode("13800000603", "findpwd");
		d.type("findbackPsw_verifycode", "000000".equals(code) ? "111111" : "000000");
		d.type("findbackPsw_psw_input", "12345");	// 栏里最多 16 位
		d.click("btn_confirm");
		assertEquals("请输入6位至16位的密码", d.toast());
		d.type("findbackPsw_psw_input", "new603");
		d.click("btn_confirm");
		// The server rejects the code, and the screen stays open for another try.
		assertEquals("验证码错误", d.toast());
		assertEquals(FindBackPswActivity.class, d.top().getClass());
		d.type("findbackPsw_verifycode", code);
		d.click("btn_confirm");
		// Success finishes down to one LoginActivity, with the phone and the new plain password
		// typed in, and that password logs in.
		assertEquals(LoginActivity.class, d.top().getClass());
		assertEquals(1, d.stack.size());
		assertEquals("13800000603", d.text("login_account_input"));
		assertEquals("new603", d.text("login_psw_input"));
		d.click("login_btn");
		assertEquals(MainActivity.class, d.top().getClass());
	}
}
