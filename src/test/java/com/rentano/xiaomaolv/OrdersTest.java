/*
 * Builds orders for a new user directly through server calls, then checks the order list's paging
 * and pull-to-refresh, the detail screen's buttons for each status, the pay page's answers and the
 * pay-finished screen. user() logs in and adds one address, keeping uid and uaid in fields.
 * order() uses those fields, so it must come after user(). order() creates an unpaid order and
 * moves it forward through pay, receive and refund. list(), detail() and payPage() start screens
 * with the extras they read. rows() and drag() act on the ListView inside the PullDownView.
 */
package com.rentano.xiaomaolv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.rentano.xiaomaolv.view.FragmentMy;
import com.rentano.xiaomaolv.view.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private final AppDriver d = new AppDriver();
	/**
	 * Both are set by user() and used by every order() call.
	 */
	private int uid, uaid;

	/** A new user with an address, logged in on the app. */
	private void user(String phone) throws Exception {
		uid = d.login(phone, "123456").getUid();
		uaid = d.call("/me/address/add", "receiver", "张三", "phone", phone, "detailAddr", "西湖路1号").getIntValue("uaid");
	}

	/** An order of one T-shirt (79.00) moved on to that status; its oid. */
	private String order(int status) throws Exception {
		// One item of SKU 1001, which costs 79.00, paid by payType 1 (Alipay).
		String oid = d.call("/order/pay/param", "ssid", "1001", "uid", uid + "", "uaid", uaid + "", "payType", "1",
				"amount", "1").getString("oid");
		// The steps add up: status 2 must be paid before it can be received, and status 3 received
		// before it can be refunded, so each if also runs for higher statuses.
		if (status >= 1)
			d.call("/pay/finished", "oid", oid, "resultStatus", "9000");
		if (status >= 2)
			d.call("/me/order/receive", "opdid", oid + "01");
		if (status >= 3)
			d.call("/me/order/refund", "opdid", oid + "01", "message", "");
		return oid;
	}

	private void list(int state) {
		d.start(OrderListActivity.class, new Intent().putExtra("state", state));
	}

	private ListView listView() {
		return ((PullDownView) d.find("teacherPDV")).getListView();
	}

	private int rows() {
		ListView lv = listView();
		// The count includes the pull-down header and footer views, so only order rows remain
		// after taking those off.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A finger down on the list at ys[0], moved through the other ys, then lifted. */
	private void drag(int... ys) {
		// The loop runs one step past the array. Step 0 puts the finger down at ys[0], steps 1 to
		// length-1 move it, and the last step lifts it at the final y, which the clamped index
		// reuses. For example, drag(400, 300) goes down at 400, moves to 300 and lifts at 300, a
		// 100-pixel pull up.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			listView().onTouchEvent(MotionEvent.obtain(0, 0, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
		d.settle();
	}

	@Test
	public void orderList() throws Exception {
		user("13800009001");
		// Twelve orders: one received, two sent and nine unpaid. The screen is expected to show 10
		// per page, so two more come on page two and page three is empty.
		for (int s : new int[] { 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
			order(s);
		list(-1);
		assertEquals("全部", d.text("titleTV"));
		assertEquals(10, rows());
		// 滚到底再上拉：第二页两单；再上拉：第三页是空的
		for (int more = 0; more < 2; more++) {
			// Selecting the last row scrolls to the bottom, so the drag that follows is a pull-up
			// for more.
			listView().setSelection(listView().getCount() - 1);
			d.settle();
			drag(400, 300);
		}
		assertEquals(12, rows());
		assertEquals("没有更多了", d.text("pulldown_footer_text"));
		// 回到顶再下拉：从第一页重新加载
		listView().setSelection(1);
		d.settle();
		// Down at 100, through 200 to 1200: a 1100-pixel pull down from the top, which reloads
		// only page one.
		drag(100, 200, 1200);
		assertEquals(10, rows());

		String[] titles = { "待付款", "待收货", "已收货", "退货/售后" };
		// Counts per status follow the orders made above: 9 unpaid, 2 sent, 1 received and none
		// refunded.
		int[] counts = { 9, 2, 1, 0 };
		for (int s = 0; s < 4; s++) {
			list(s);
			assertEquals(titles[s], d.text("titleTV"));
			assertEquals(counts[s], rows());
		}
		// The refund list is empty, so its loading view stays up with the "no related orders"
		// text.
		assertTrue(d.find("loadingRL").isShown());
		assertEquals("没有相关订单哦", d.text("loadingTV"));

		// 待收货的一行确认收货，列表重新加载
		list(1);
		// Confirming receipt on one of the two sent orders reloads the list, leaving 1.
		d.click("actionBtn1");
		assertEquals("确认收货成功", d.toast());
		assertEquals(1, rows());
		// 待付款的一行：付款去支付页，中间打开详情
		list(0);
		d.click("actionBtn1");
		assertEquals(PayTypeActivity.class, d.top().getClass());
		assertEquals("需支付：￥79.00元", d.text("tv_fee"));
		d.back();
		// A tap in the middle of a row opens the order's detail rather than acting on it.
		d.click("middleRl");
		assertEquals(OrderDetailActivity.class, d.top().getClass());
		assertEquals("付款", d.text("actionBtn1"));

		// 会话失效：去登录
		((GlobalApplication) d.app).setRid("gone");
		// The server doesn't know this rid, so the list sends the user to log in.
		list(-1);
		assertEquals(LoginActivity.class, d.top().getClass());
	}

	private void detail(int status, String oid) {
		d.start(OrderDetailActivity.class, new Intent().putExtra("status", status).putExtra("opdid", oid + "01"));
	}

	@Test
	public void detailButtonsByStatus() throws Exception {
		user("13800009002");
		// One order at each status 0 to 3, each made in its own order() call.
		String unpaid = order(0), sent = order(1), received = order(2), refund = order(3);
		StandInServer server = StandInServer.start();

		detail(0, unpaid);
		assertEquals("订单详情", d.text("titleTV"));
		assertEquals("小毛驴官方店", d.text("shopNameTV"));
		assertEquals("实付：79.00元", d.text("totalFeeTV"));
		// Receiver and phone are joined by three spaces.
		assertEquals("张三   13800009002", d.text("nameTelTV"));
		assertEquals("取消订单", d.text("actionBtn2"));
		d.click("actionBtn1");
		assertEquals("需支付：￥79.00元", d.text("tv_fee"));
		d.back();
		d.click("actionBtn2");
		assertEquals("您确定取消支付吗？", d.text("messageTV"));
		d.click("negativeBtn");
		assertNull(d.dialog());
		// Declining the question leaves the order unpaid on the server.
		assertEquals("0", server.orderStatus(unpaid));
		d.click("actionBtn2");
		d.click("activeBtn");
		assertEquals("取消订单成功", d.toast());
		assertFalse(d.top() instanceof OrderDetailActivity);
		// A cancelled order is removed on the server, so its status reads null.
		assertNull(server.orderStatus(unpaid));

		detail(1, sent);
		assertFalse(d.find("actionBtn2").isShown());
		assertEquals("确认收货", d.text("actionBtn1"));
		d.click("actionBtn1");
		assertEquals("确认收货成功", d.toast());
		assertFalse(d.top() instanceof OrderDetailActivity);
		assertEquals("2", server.orderStatus(sent));

		detail(2, received);
		assertFalse(d.find("actionBtn1").isShown());
		d.click("actionBtn2");
		assertEquals("确定要退货吗？", d.text("titleTV"));
		// The reason typed in the return dialog is stored as the order's refundMessage.
		d.type("messageET", "尺码不合适");
		d.click("activeBtn");
		assertEquals("申请退款成功", d.toast());
		assertFalse(d.top() instanceof OrderDetailActivity);
		assertEquals("3", server.orderStatus(received));
		assertEquals("尺码不合适", d.call("/me/order/detail", "opdid", received + "01").getJSONObject("order")
				.getString("refundMessage"));

		detail(3, refund);
		assertEquals("退款详情", d.text("titleTV"));
		// A refunded order has no actions left, so the whole button row is hidden.
		assertFalse(d.find("actionLL").isShown());
		assertEquals("退货/售后", d.text("statusTV"));
	}

	private void payPage(String oid) {
		d.start(PayTypeActivity.class, new Intent().putExtra("oid", oid).putExtra("totalFee", "79.00"));
	}

	@Test
	public void payingAnOrder() throws Exception {
		user("13800009003");
		String oid = order(0), late = order(0);
		StandInServer server = StandInServer.start();
		payPage(oid);
		assertEquals("需支付：￥79.00元", d.text("tv_fee"));
		// 替身未支付：留在支付页
		d.click("rl_pay_alipay");
		assertEquals(PayTypeActivity.class, d.top().getClass());
		assertEquals("0", server.orderStatus(oid));
		d.reply(0, "{\"status\":0}");	// 回答缺支付参数：不拿上次的去付
		assertEquals("支付出错", d.toast());
		// WXAPIFactory's sendReq answers false unless set, which ends in the pay error.
		d.click("rl_pay_weixinpay");	// 替身微信未接手
		assertEquals("支付出错", d.toast());
		assertEquals(PayTypeActivity.class, d.top().getClass());
		PayTask.setResultStatusForTest("9000");
		try {
			d.click("rl_pay_alipay");
		} finally {
			PayTask.setResultStatusForTest("6001");
		}
		assertEquals(PayFinishActivity.class, d.top().getClass());
		assertEquals("1", server.orderStatus(oid));
		// 已支付（1000）：直接到支付完成
		d.back();
		// The order is already paid, and the server answers 1000, so the pay-finished screen opens
		// without paying again.
		d.click("rl_pay_alipay");
		assertEquals(PayFinishActivity.class, d.top().getClass());
		// 已过期（102）：提示并关闭
		server.setOrderTimeLimit(-1);
		try {
			payPage(late);
			d.click("rl_pay_weixinpay");
		} finally {
			// 30 × 60 × 1000 = 1,800,000 ms, put back for the tests that share the server.
			server.setOrderTimeLimit(30 * 60 * 1000L);
		}
		assertEquals("订单已过期，无法进行支付，请重新下单", d.toast());
		assertFalse(d.top() instanceof PayTypeActivity);
	}

	@Test
	public void payFinishedShowsOrdersToReceive() throws Exception {
		user("13800009004");
		order(1);
		d.start(MainActivity.class);
		d.start(PayFinishActivity.class);
		d.click("btn_pay_finish");
		assertEquals(OrderListActivity.class, d.top().getClass());
		assertEquals("待收货", d.text("titleTV"));
		assertEquals(1, rows());
		d.back();
		// Back from the list leaves only the main screen, so the pay-finished screen has closed as
		// well.
		assertEquals(1, d.stack.size());
		assertTrue(d.top().getFragmentManager().findFragmentById(R.id.framelayout_main) instanceof FragmentMy);
	}
}
