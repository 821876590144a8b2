/*
 * Drives the product detail screen, the colour and size picker and checkout through AppDriver
 * under Robolectric, checking prices, counts, toasts and the orders the server then lists. Each
 * test has its own driver in d. product() opens the detail screen for one SKU id, and option()
 * with tap() find and press a picker option by its text. An order placed from a pay row is read
 * back with d.call on /me/order/list to see what was sent. PayTask is set to answer "9000" around
 * one click only and put back to "6001" in finally, so every other click stays unpaid.
 */
package com.rentano.xiaomaolv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.rentano.xiaomaolv.model.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyingTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts with a driver of
	 * its own.
	 */
	private final AppDriver d = new AppDriver();

	private void product(int ssid) {
		// The detail screen gets the SKU to show as the int extra "ssid".
		d.start(CommodityDetailActivity.class, new Intent().putExtra("ssid", ssid));
	}

	/** The colour or size option with that text on the picker. */
	private TextView option(String root, String text) {
		return option((ViewGroup) d.find(root), text);
	}

	/**
	 * Searches depth first: a nested group is searched in full before its later siblings. Every
	 * child that is not a group is cast to TextView, so the option roots may hold only TextViews
	 * and groups. Gives null when no option has that text.
	 */
	private TextView option(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			TextView t = v instanceof ViewGroup ? option((ViewGroup) v, text) : (TextView) v;
			if (t != null && t.getText().toString().equals(text))
				return t;
		}
		return null;
	}

	private void tap(String root, String text) {
		// The clickable check uses the option text as its message, so tapping a disabled option
		// fails the test instead of doing nothing.
		TextView t = option(root, text);
		assertTrue(text, t.isClickable());
		t.performClick();
		d.settle();
	}

	@Test
	public void scanOpensTheProductAndCounts() throws Exception {
		d.login("13800008011", "123456");	// the main screen asks for a user
		d.start(MainActivity.class);
		// A scan with no ssid in it still opens the detail screen, which then toasts that the
		// code's product can't be recognised.
		d.scan("no number here");
		assertEquals(CommodityDetailActivity.class, d.top().getClass());
		assertEquals("二维码对应的商品无法识别", d.toast());
		d.back();
		d.scan("ssid=1004");
		assertEquals(CommodityDetailActivity.class, d.top().getClass());
		assertEquals("小毛驴纯棉圆领T恤", d.text("tv_commodity_name"));
		assertEquals("89.00", d.text("tv_price"));
		assertEquals("￥109.00", d.text("oldPriceTextView"));
		// The old price must be drawn struck through, so the strike-through bit is tested within
		// the paint flags.
		assertTrue((((TextView) d.find("oldPriceTextView")).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("黑色 XL", d.text("tv_size"));
		assertEquals(View.VISIBLE, d.find("discountImageView").getVisibility());
				assertEquals("89.00", d.text("tv_alipay_price"));

		// At a count of 1 the minus button only toasts the minimum, and the count stays 1.
		d.click("reduceBtn");
		assertEquals("最少购买1件", d.toast());
		assertEquals("1", d.text("buyCountET"));
		d.click("addBtn");
		d.click("addBtn");
		assertEquals("3", d.text("buyCountET"));
		// The Alipay total follows the count: 3 × 89.00 = 267.00.
		assertEquals("267.00", d.text("tv_alipay_price"));
		// Typing into the count field also reprices, here on the WeChat row: 2 × 89.00 = 178.00.
		d.type("buyCountET", "2");
		assertEquals("178.00", d.text("tv_wxpay_price"));

		// the title bar fades in as the page scrolls over the photo
		d.find("detailSV0").scrollTo(0, d.find("photoRL").getHeight() / 2);
		// Scrolled half the photo's height, the title bar's alpha should be about half of 255, so
		// 127. The ±3 allows for rounding.
		int alpha = ((ColorDrawable) d.find("top_layout").getBackground()).getAlpha();
		assertTrue("half faded in: " + alpha, Math.abs(alpha - 127) <= 3);
	}

	@Test
	public void colourAndSize() throws Exception {
		UserBean u = d.login("13800008021", "123456");
		// With an address on file, the Alipay row places an order instead of toasting that the
		// address is empty.
		d.call("/me/address/add", "receiver", "张三", "phone", "13800008021", "detailAddr", "西湖路1号");
		product(1004);
		d.click("addBtn");
		d.click("rl_size");
		assertEquals(ProductChooseColorSizeActivity.class, d.top().getClass());
		// The picker opens with the detail screen's count, which one add made 2.
		assertEquals("2", d.text("buyCountET"));
		// black XL: white has no XL, so only after choosing M can white be tapped
		assertFalse(option("colorRootView", "白色").isClickable());
		// Choosing M first makes white tappable, and tap() fails if it is not.
		tap("sizeRootView", "M");
		tap("colorRootView", "白色");
		d.type("buyCountET", "");	// 空栏按 1 件算
		d.click("addBtn");
		assertEquals("2", d.text("buyCountET"));
		d.type("buyCountET", "");
		// Confirming with the field empty brings back a count of 1, as the 79.00 total below
		// shows.
		d.click("sureBtn");
		assertEquals(CommodityDetailActivity.class, d.top().getClass());
		assertEquals("白色 M", d.text("tv_size"));
		// White M has its own prices, 79.00 and ￥99.00, in place of black XL's 89.00 and ￥109.00.
		assertEquals("79.00", d.text("tv_price"));
		assertEquals("￥99.00", d.text("oldPriceTextView"));
		assertEquals("79.00", d.text("tv_alipay_price"));
		d.click("addBtn");
		// 2 × 79.00 = 158.00.
		assertEquals("158.00", d.text("tv_alipay_price"));
		d.click("rl_aliPay");	// the order is of the chosen SKU
		// Status -1 asks for orders of every status, and entry 0 is taken as the order just
		// placed.
		com.alibaba.fastjson.JSONObject o = d.call("/me/order/list", "uid", u.getUid() + "", "status", "-1",
				"pageIndex", "1", "pageSize", "9").getJSONArray("orderList").getJSONObject(0);
		assertEquals("白色 M 2", o.getString("color") + " " + o.getString("size") + " " + o.getString("amount"));

		// Neither SKU is red M, so the picker's default red and M has no stock.
		String skus = "[{\"ssid\":1005,\"color\":\"红色\",\"size\":\"L\"},{\"ssid\":1003,\"color\":\"黑色\",\"size\":\"M\"}]";
		d.start(ProductChooseColorSizeActivity.class, new Intent().putExtra("skuList", skus)
				.putExtra("defaultColor", "红色").putExtra("defaultSize", "M").putExtra("buyCount", 100));
		d.click("sureBtn");
		assertEquals("所选颜色、尺寸的商品无库存，请重选", d.toast());
		assertEquals(ProductChooseColorSizeActivity.class, d.top().getClass());
		// The starting count of 100 is already at the maximum, so add only toasts.
		d.click("addBtn");
		assertEquals("已经是最大购买数量", d.toast());
		d.type("buyCountET", "1");
		d.click("reduceBtn");
		assertEquals("不能低于最小购买课时1", d.toast());
		assertEquals("1", d.text("buyCountET"));
		// An empty field is held at the minimum as well, so minus toasts again.
		d.type("buyCountET", "");
		d.click("reduceBtn");
		assertEquals("不能低于最小购买课时1", d.toast());
	}

	@Test
	public void addressOrderAndPay() throws Exception {
		product(1001);
		// Buying while logged out sends the user to the login screen.
		d.click("rl_aliPay");
		assertEquals(LoginActivity.class, d.top().getClass());

		UserBean u = d.login("13800008001", "123456");
		product(1001);
		d.click("rl_aliPay");
		assertEquals("请收货地址不能为空", d.toast());
		// 下单的回答缺支付参数，或是空的：不去支付
		d.reply(900, "{\"status\":0,\"oid\":\"880001\"}");
		assertEquals("支付出错", d.toast());
		d.click("rl_wxPay");
		d.reply(900, "{\"status\":0,\"oid\":\"880001\",\"paramString\":\"\"}");
		assertEquals("支付出错", d.toast());
		// The first address added is the one the detail screen shows. The list's checkbox at index
		// 1 picks the second address and returns.
		d.call("/me/address/add", "receiver", "张三", "phone", "13800008001", "detailAddr", "西湖路1号");
		d.call("/me/address/add", "receiver", "李四", "phone", "13800008002", "detailAddr", "湖滨路2号");
		product(1001);
		assertEquals("张三", d.text("tv_address_name"));
		d.click("rl_address");
		assertEquals(AddrListActivity.class, d.top().getClass());
		d.click("checkBox", 1);
		assertEquals(CommodityDetailActivity.class, d.top().getClass());
		assertEquals("李四", d.text("tv_address_name"));

		d.click("rl_aliPay");	// unpaid: the screen stays
		assertEquals(CommodityDetailActivity.class, d.top().getClass());
		// Only this one click pays. The finally puts "6001" back even if the click throws, so
		// later clicks stay unpaid.
		PayTask.setResultStatusForTest("9000");
		try {
			d.click("rl_aliPay");
		} finally {
			PayTask.setResultStatusForTest("6001");
		}
		assertEquals(PayFinishActivity.class, d.top().getClass());
		JSONArray orders = d.call("/me/order/list", "uid", u.getUid() + "", "status", "-1", "pageIndex", "1",
				"pageSize", "9").getJSONArray("orderList");
		// Two orders are listed, newest first: the paid one, with the receiver picked from the
		// list, and the one left unpaid by the first Alipay click.
		assertEquals(2, orders.size());
		assertEquals("1", orders.getJSONObject(0).getString("status"));	// the paid one
		assertEquals("李四", orders.getJSONObject(0).getString("receiver"));
		assertEquals("0", orders.getJSONObject(1).getString("status"));

		product(1001);
		// WXAPIFactory's sendReq answers false unless a test sets it, so the WeChat row ends in
		// the pay error.
		d.click("rl_wxPay");
		assertEquals("支付出错", d.toast());
	}
}
