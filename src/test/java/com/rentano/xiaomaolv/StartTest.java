/*
 * Checks start-up: the welcome screen's databases and hand-off to the main screen, with and
 * without a network; re-login of a saved user when the application is created; the main screen's
 * tabs and update offer; version and phone-number checks; and the feature guide.
 * StandInServer.start() returns the one server kept for the JVM, so the @After method sets its
 * latest version back to "1.0" after every test. saveOnly() writes a user into the "baseInfo"
 * preferences and clears the in-memory rid and uid, so that calling onCreate again acts like a new
 * start with a saved user.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentano.xiaomaolv.model.UserBean;
import com.rentano.xiaomaolv.sqlite.DaoSQL;
import com.rentano.xiaomaolv.util.CrashHandler;
import com.rentano.xiaomaolv.util.UpdateUtil;
import com.rentano.xiaomaolv.util.Validation;
import com.rentano.xiaomaolv.view.FragmentMy;
import com.rentano.xiaomaolv.view.FragmentScan;
import com.talrinor.cyclebanner.view.CycleViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void sameVersionAgain() {
		StandInServer.start().setLatestVersion("1.0", "");
	}

	@Test
	public void welcomeMakesItsDatabasesThenOpensMainWhichAsksForALogin() {
		GlobalApplication gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Application start-up must have set CrashHandler as the default handler for uncaught
		// exceptions.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		AppDriver d = new AppDriver();
		// Built with Robolectric rather than through the driver. The driver is still expected to
		// see the main screen it opens after settling.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("小毛驴", ((TextView) welcome.findViewById(R.id.textView1)).getText().toString());
		d.settle();
		assertTrue(welcome.isFinishing());
		assertTrue(gapp.getDatabasePath("config.db").exists());
		// The arrivehome.db database must hold 34 rows under parent code "0".
		assertEquals(34, new DaoSQL(gapp, "arrivehome.db", 1).getCitysByParentCode("0").size());
		assertEquals(MainActivity.class, d.stack.get(0).activity().getClass());
		// Without a logged-in user, the main screen puts the login screen on top of itself.
		assertEquals(LoginActivity.class, d.top().getClass());
		assertNull("no update notice for the same version", d.dialog());
	}

	@Test
	public void welcomeWithoutNetworkOpensMainAfterTwoSeconds() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the welcome screen stays until two seconds have passed.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver d = new AppDriver();
		d.start(WelcomeActivity.class);
		assertEquals(WelcomeActivity.class, d.top().getClass());
		d.waitSeconds(2);
		assertEquals(MainActivity.class, d.stack.get(0).activity().getClass());
	}

	@Test
	public void savedUserIsLoggedInAgainAtStartAndARefusedOneCleared() throws Exception {
		AppDriver d = new AppDriver();
		GlobalApplication gapp = (GlobalApplication) d.app;
		UserBean user = d.login("13800005003", "123456");
		// The server never issued this rid, so a successful start must replace it with a new one.
		user.setRid("rid-of-an-earlier-run");
		saveOnly(gapp, user);
		// Calling onCreate again runs the start-up login for the saved user, and the new rid is
		// written back to the saved user.
		gapp.onCreate();
		d.settle();
		assertEquals(user.getUid(), gapp.getUid());
		assertTrue(!"rid-of-an-earlier-run".equals(gapp.getRid()) && gapp.getRid() != null);
		assertEquals(gapp.getRid(), gapp.getSavedUser().getRid());

		// The server refuses the wrong password, and start-up then leaves no rid and a uid of 0.
		user.setPassword("wrong-one");
		saveOnly(gapp, user);
		gapp.onCreate();
		d.settle();
		assertNull(gapp.getRid());
		assertEquals(0, gapp.getUid());
	}

	/** The saved user of an earlier run, with nobody logged in yet in this one. */
	private static void saveOnly(GlobalApplication gapp, UserBean user) {
		// Mode 0 is MODE_PRIVATE. commit() writes before it returns, so onCreate reads the new
		// value.
		gapp.getSharedPreferences("baseInfo", 0).edit()
				.putString("user_sp", com.alibaba.fastjson.JSONObject.toJSONString(user)).commit();
		gapp.setRid(null);
		gapp.setUid(0);
	}

	@Test
	public void mainSwitchesTabsAndOffersANewerVersion() throws Exception {
		AppDriver d = new AppDriver();
		d.login("13800005001", "123456");
		// The newer version is set before the main screen starts, so the update notice is shown on
		// opening.
		StandInServer.start().setLatestVersion("1.1", "修复了一些问题");
		d.start(MainActivity.class);
		assertEquals("修复了一些问题", d.text("messageTV"));
		d.click("activeBtn");
		// Confirming starts exactly one service, and its download ends in an install intent for a
		// file that is not empty.
		assertEquals(1, d.services.size());
		Intent install = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

		// The scan tab shows first, and the shopping-cart row leads back to it.
		assertTrue(fragmentShown(d) instanceof FragmentScan);
		d.click("rl_my");
		assertTrue(fragmentShown(d) instanceof FragmentMy);
		d.click("rl_shoppingcart");
		assertTrue(fragmentShown(d) instanceof FragmentScan);
	}

	private static Object fragmentShown(AppDriver d) {
		return d.top().getFragmentManager().findFragmentById(R.id.framelayout_main);
	}

	@Test
	public void versionsCompareByNumberAndPhonesByForm() {
		// Parts compare as numbers, so 1.10 is newer than 1.9. 1.0.1 is newer than 1.0, but 1.0 is
		// not newer than 1.0.0.
		assertTrue(UpdateUtil.hasNewApp("1.10", "1.9"));
		assertTrue(UpdateUtil.hasNewApp("1.0.1", "1.0"));
		assertFalse(UpdateUtil.hasNewApp("1.0", "1.0.0"));
		assertFalse(UpdateUtil.hasNewApp("0.9", "1.0"));
		// Eleven digits starting 13 pass. Ten or twelve digits, or a 12 prefix, fail.
		assertTrue(Validation.isMobileNO("13800005001"));
		assertFalse(Validation.isMobileNO("1380000500"));
		assertFalse(Validation.isMobileNO("138000050012"));
		assertFalse(Validation.isMobileNO("12800005001"));
	}

	@Test
	public void guideShowsGoOnItsLastPageAndGoesByLogin() throws Exception {
		AppDriver d = new AppDriver();
		d.start(FunctionGuideActivity.class);
		View go = d.find("goBtn");
		assertEquals(View.GONE, go.getVisibility());
		CycleViewPager banner = (CycleViewPager) d.top().getFragmentManager().findFragmentById(R.id.cycleViewPager);
		// The pager sits inside the CycleViewPager fragment's view, so it is found by the
		// library's own view id.
		ViewPager pager = (ViewPager) banner.getView().findViewById(com.talrinor.cyclebanner.R.id.viewPager);
		// Page 1 is the guide's last page, and only there is the go button shown.
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, go.getVisibility());
		pager.setCurrentItem(0);
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(1);
		// Going on without a login leads to the login screen. With one, the same button opens the
		// main screen.
		d.click("goBtn");
		assertEquals(LoginActivity.class, d.top().getClass());

		d.login("13800005002", "123456");
		d.start(FunctionGuideActivity.class);
		((ViewPager) ((CycleViewPager) d.top().getFragmentManager().findFragmentById(R.id.cycleViewPager)).getView()
				.findViewById(com.talrinor.cyclebanner.R.id.viewPager)).setCurrentItem(1);
		d.click("goBtn");
		assertEquals(MainActivity.class, d.top().getClass());
		assertNotNull(d.top().getIntent());
	}
}
