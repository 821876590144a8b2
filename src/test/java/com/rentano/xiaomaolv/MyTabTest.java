/*
 * Logs a user in, opens the main screen's "my" tab and follows each of its rows to the screen it
 * opens. It then checks the settings screen's cache size and clearing, the about page, logout, the
 * update check and the feedback form. myTab() gives each test a logged-in driver on that tab, and
 * file() writes zero-filled files so the cache holds a known number of bytes. Server state is read
 * through StandInServer.start(), which returns the one server running in the JVM, so the update
 * test puts the latest version back to "1.0" in finally.
 */
package com.rentano.xiaomaolv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rentano.xiaomaolv.service.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The "my" tab, settings, the update check and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * Logs in before the main screen starts, so the tab opens with a user, then taps the "my" row.
	 */
	private AppDriver myTab(String phone) throws Exception {
		AppDriver d = new AppDriver();
		d.login(phone, "123456");
		d.start(MainActivity.class);
		d.click("rl_my");
		return d;
	}

	/**
	 * Writes a file of that many zero bytes, named img plus the count, creating the folders first.
	 * The name lets a test check afterwards that the file is gone.
	 */
	private static void file(File dir, int bytes) throws Exception {
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "img" + bytes));
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void myTabShowsTheUserAndOpensItsScreens() throws Exception {
		AppDriver d = myTab("13800001001");
		assertEquals("13800001001", d.text("tv_username"));

		// The five order rows open OrderListActivity with state -1 (all orders) and then 0 to 3,
		// so row i carries i - 1. The default 99 would show up if the extra were missing.
		String[] rows = { "RL_order", "orderRL1", "orderRL2", "orderRL3", "orderRL4" };
		for (int i = 0; i < rows.length; i++) {
			d.click(rows[i]);
			assertEquals(OrderListActivity.class, d.top().getClass());
			assertEquals(i - 1, d.top().getIntent().getIntExtra("state", 99));
			// Finishing the opened screen and settling brings the tab back before the next click.
			d.top().finish();
			d.settle();
		}
		String[] more = { "RL_myAddress", "RL_user_suggest", "btn_setting" };
		Class<?>[] opens = { AddrListActivity.class, SuggestActivity.class, SettingActivity.class };
		for (int i = 0; i < more.length; i++) {
			d.click(more[i]);
			assertEquals(opens[i], d.top().getClass());
			d.top().finish();
			d.settle();
		}

		// The service number comes from resources and should appear in the call dialog. Confirming
		// closes the dialog and sends an ACTION_CALL intent with a tel: URI.
		String tel = d.app.getString(R.string.serviceTel);
		d.click("RL_user_call");
		assertEquals(tel, d.text("messageTV"));
		d.click("activeBtn");
		assertNull(d.dialog());
		// The last intent in d.outside is expected to be the call.
		Intent call = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	@Test
	public void settingsClearCacheShowAboutAndLogOut() throws Exception {
		AppDriver d = myTab("13800001002");
		// 1,500,000 plus 500,000 bytes across the image cache and the uplus/images folder,
		// expected to show as 2.0M.
		file(StorageUtils.getCacheDirectory(d.app), 1500000);
		file(new File(Environment.getExternalStorageDirectory() + "/uplus/images/"), 500000);
		d.click("btn_setting");
		assertEquals("2.0M", d.text("cacheSizeTV"));
		d.click("RL_clear_cache");
		assertEquals("缓存已清空", d.toast());
		assertEquals("0.0M", d.text("cacheSizeTV"));
		assertFalse(new File(StorageUtils.getCacheDirectory(d.app), "img1500000").exists());
		// Clearing removes the uplus/images folder itself, not only its files.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/uplus/images/").exists());

		assertEquals("1.0_beta", d.text("versionInfoTV"));
		d.click("RL_about_us");
		assertEquals(AboutUsActivity.class, d.top().getClass());
		assertEquals("小毛驴1.0_beta", d.text("tv_aboutus_version"));
		d.back();

		// 先问一声：取消则仍登录
		d.click("logoutBtn");
		// Cancelling the logout question keeps the settings screen and the login.
		d.click("negativeBtn");
		assertEquals(SettingActivity.class, d.top().getClass());
		// The rid is kept so the test can show that the server dropped that session:
		// /me/address/list with it answers -2.
		String rid = ((GlobalApplication) d.app).getRid();
		d.click("logoutBtn");
		d.click("activeBtn");
		assertEquals("", ((GlobalApplication) d.app).getRid());
		assertEquals("", ((GlobalApplication) d.app).getSavedUser().getLoginName());
		assertEquals(-2, d.call("/me/address/list", "rid=" + rid).getIntValue("status"));
		// Logout closes settings, and the main screen at the bottom of the stack now shows "not
		// logged in" (未登录).
		assertFalse(d.stack.get(d.stack.size() - 1).activity() instanceof SettingActivity);
		TextView name = (TextView) d.stack.get(0).activity().findViewById(R.id.tv_username);
		assertEquals("未登录", name.getText().toString());

		d.start(SettingActivity.class);
		// Opened again while logged out, settings hides the logout button.
		assertFalse(d.find("logoutBtn").isShown());
	}

	@Test
	public void updateCheckSaysLatestOrShowsTheNotice() throws Exception {
		AppDriver d = new AppDriver();
		d.start(SettingActivity.class);
		d.click("updateRl");
		// With the server at the app's own version, the check only toasts "already the latest" and
		// shows no dialog.
		assertEquals("已经是最新版", d.toast());
		assertNull(d.dialog());

		StandInServer.start().setLatestVersion("1.1", "修复了一些问题");
		try {
			d.click("updateRl");
			assertNotNull(d.dialog());
			assertEquals("修复了一些问题", d.text("messageTV"));
			// 下载时断了网：提示，下载和每秒的进度刷新都停下
			shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			d.click("activeBtn");
			assertEquals("网络不给力", d.toast());
			// Threads made by UpdateService's inner classes have class names that start with its
			// name, so this proves none of them is still alive after the network loss.
			for (Thread t : Thread.getAllStackTraces().keySet())
				assertFalse(t.getClass().getName().startsWith(UpdateService.class.getName()));
		} finally {
			// The server is shared by every test in the JVM, so the version goes back to "1.0"
			// even if an assertion fails.
			StandInServer.start().setLatestVersion("1.0", "");
		}
	}

	@Test
	public void feedbackChecksItsFieldsThenIsKept() throws Exception {
		AppDriver d = myTab("13800001004");
		d.click("RL_user_suggest");
		// An empty suggestion is refused before the phone is checked.
		d.click("saveBtn");
		assertEquals("请输入您宝贵的建议", d.toast());
		d.type("et_suggest_content", "希望多些尺码");
		// Seven digits is not a mobile number, so the form stays open.
		d.type("et_suggest_phone", "1380000");
		d.click("saveBtn");
		assertEquals("亲，手机号填错了", d.toast());
		assertEquals(SuggestActivity.class, d.top().getClass());

		d.type("et_suggest_phone", "13800001004");
		d.click("saveBtn");
		assertEquals("感谢您的建议！", d.toast());
		assertEquals(MainActivity.class, d.top().getClass());
		// feedback() returns a copy of what the server kept, and the newest is last.
		List<JSONObject> kept = StandInServer.start().feedback();
		JSONObject f = kept.get(kept.size() - 1);
		assertEquals("希望多些尺码", f.getString("content"));
		assertEquals("13800001004", f.getString("phone"));
		// A logged-in sender is recorded with a real uid rather than 0.
		assertTrue(f.getIntValue("uid") > 0);
	}
}
