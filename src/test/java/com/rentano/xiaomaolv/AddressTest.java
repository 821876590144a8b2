/*
 * Robolectric tests of the shipping-address screens: adding an address with its field checks,
 * managing the list from the My tab, and choosing one on the product screen. Each test logs in its
 * own phone, fills AddrAddActivity's four editText rows and submits with loginBtn. It then
 * compares the list as shown (rows) and the server's list (onServer) with what was typed.
 * addOnServer posts addresses straight to the server, and they appear once a screen loads the list
 * again.
 */
package com.rentano.xiaomaolv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.view.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	private final AppDriver d = new AppDriver();

	private void user(String phone) throws Exception {
		// All test users share one password; only the phone tells their accounts apart.
		d.login(phone, "123456");
	}

	private void addOnServer(String receiver, String street) throws Exception {
		// The key/value call puts the saved user's rid first and URL-encodes the values; the fixed
		// phone 13900001111 is why a chosen server-added address shows it.
		d.call("/me/address/add", "addPro", "浙江省", "addCity", "杭州市", "detailAddr", street, "phone", "13900001111",
				"receiver", receiver);
	}

	/** Row n of AddrAddActivity (0..3) */
	private void row(int n, String text) {
		((TextView) d.find("editText", n)).setText(text);
		// Settling runs the main looper, so whatever the text change triggers is done before the
		// next check.
		d.settle();
	}

	private String row(int n) {
		return ((TextView) d.find("editText", n)).getText().toString();
	}

	private boolean lit() {
		Button b = (Button) d.find("loginBtn");
		// Both clickability and the white text colour must hold, so a clickable but dim button
		// does not count as lit.
		return b.isClickable() && b.getCurrentTextColor() == d.app.getResources().getColor(R.color.white);
	}

	private void submit(String toast) {
		d.click("loginBtn");
		assertEquals(toast, d.toast());
	}

	/** The address list as shown: "receiver address" per row, "*" before the checked one. */
	private String rows() {
		// Only rows laid out as ListView children are read, and children without addrTV are
		// skipped; two rows with the second checked give "A x;*B y;".
		ListView lv = ((PullDownView) d.find("pullDownView")).getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			if (r.findViewById(R.id.addrTV) == null)
				continue;
			sb.append(((CheckBox) r.findViewById(R.id.checkBox)).isChecked() ? "*" : "")
					.append(((TextView) r.findViewById(R.id.nameTV)).getText()).append(' ')
					.append(((TextView) r.findViewById(R.id.addrTV)).getText()).append(';');
		}
		return sb.toString();
	}

	private JSONObject onServer(int n) throws Exception {
		// The tests read indexes 0, 1 and 2 as the order in which the addresses were added.
		return d.call("/me/address/list").getJSONArray("addressList").getJSONObject(n);
	}

	@Test
	public void addChecksInOrderThenSaves() throws Exception {
		user("13800007001");
		d.start(AddrAddActivity.class);
		assertEquals("新增收货地址", d.text("titleTV"));
		// The region row starts filled with a default province and city.
		assertEquals("浙江省杭州市", row(2));
		submit("收货人不能为空");
		row(0, " ");
		// A blank receiver, a three-digit phone and a street light the button, so lighting needs
		// text, not valid text; submitting still reports the receiver first.
		row(1, "123");
		assertFalse(lit());
		row(3, "文三路1号");
		assertTrue(lit());
		submit("收货人不能为空");
		row(0, "张三");
		submit("手机号为空或格式错误");
		row(1, "13800007001");
		// An empty street darkens the button; a single space lights it again but is rejected on
		// submit.
		row(3, "");
		assertFalse(lit());
		row(3, " ");
		submit("街道信息不能为空");
		row(3, "文三路1号");
		submit("新增地址成功");
		// Without fromTag the screen finishes after saving, leaving the driver's stack empty.
		assertTrue(d.stack.isEmpty());
		JSONObject a = onServer(0);
		assertEquals("浙江省|杭州市|文三路1号|13800007001|张三", a.getString("addPro") + "|" + a.getString("addCity")
				+ "|" + a.getString("detailAddr") + "|" + a.getString("phone") + "|" + a.getString("receiver"));

		// 注册后填地址：不能返回，保存后到主界面
		Intent i = new Intent().putExtra("fromTag", "RegisterActivity").putExtra("phone", "13800007001");
		// With fromTag RegisterActivity, the phone is prefilled, the back button is gone, Back
		// does not leave, and saving goes on to MainActivity.
		d.start(AddrAddActivity.class, i);
		assertEquals(View.GONE, d.find("backBtn").getVisibility());
		assertEquals("13800007001", row(1));
		d.back();
		assertTrue(d.top() instanceof AddrAddActivity);
		row(0, "李四");
		row(3, "西湖路2号");
		submit("新增地址成功");
		assertTrue(d.top() instanceof MainActivity);
	}

	@Test
	public void manageFromMyTabWithThePicker() throws Exception {
		user("13800007002");
		d.start(WelcomeActivity.class);	// 复制省市库，然后到主界面
		d.click("rl_my");
		d.click("RL_myAddress");
		assertEquals("收货地址管理", d.text("titleTV"));
		assertEquals("还没有收货地址，点击右上角新增", d.text("loadingTV"));

		d.click("saveBtn");
		row(0, "张三");
		row(3, "中山路1号");
		// The picker takes province index 9, whose city list holds 13 entries, and then its first
		// city.
		d.click("editText", 2);
		d.item("listView", 9);
		assertEquals(13, ((ListView) d.find("listView2")).getAdapter().getCount());
		d.item("listView2", 0);
		assertEquals("江苏省南京市", row(2));
		d.click("editText", 2);	// 只换了省就返回：仍是原来的省市
		d.item("listView", 0);
		d.click("backBtn");
		assertEquals("江苏省南京市", row(2));
		row(1, "13800007002");
		submit("新增地址成功");
		// The first address is marked as the default.
		assertEquals("*张三 江苏省南京市中山路1号;", rows());

		addOnServer("李四", "文三路2号");
		// The server-added address shows only after the list is reopened, unchecked and after the
		// first.
		d.back();
		d.click("RL_myAddress");
		assertEquals("*张三 江苏省南京市中山路1号;李四 浙江省杭州市文三路2号;", rows());
		d.click("checkBox", 1);
		assertEquals("已设为默认地址", d.toast());
		assertEquals("张三 江苏省南京市中山路1号;*李四 浙江省杭州市文三路2号;", rows());

		// actionBtn1 of row 0 opens the edit screen, filled in, with province and city joined in
		// one row.
		d.click("actionBtn1", 0);
		assertEquals("修改收货地址", d.text("titleTV"));
		assertEquals("张三|13800007002|江苏省南京市|中山路1号", row(0) + "|" + row(1) + "|" + row(2) + "|" + row(3));
		row(3, "中山路9号");
		submit("修改地址成功");
		assertEquals("张三 江苏省南京市中山路9号;*李四 浙江省杭州市文三路2号;", rows());

		// actionBtn2 asks in a dialog; find searches the dialog on top, so activeBtn is its
		// confirm button.
		d.click("actionBtn2", 1);
		assertEquals("确定要删除这个收货地址吗？", d.text("messageTV"));
		d.click("activeBtn");
		assertEquals("地址已删除", d.toast());
		assertEquals("*张三 江苏省南京市中山路9号;", rows());
		d.click("actionBtn2", 0);
		d.click("activeBtn");
		// Deleting the last address empties the list and brings the hint back.
		assertEquals("", rows());
		assertEquals("还没有收货地址，点击右上角新增", d.text("loadingTV"));
	}

	@Test
	public void productScreenAddsAndChoosesAnAddress() throws Exception {
		user("13800007003");
		d.start(CommodityDetailActivity.class, new Intent().putExtra("ssid", 1001));
		d.click("rl_add_address");
		row(0, "张三");
		row(1, "13800007003");
		row(3, "文三路1号");
		submit("新增地址成功");
		// Saving returns to the product screen, which shows the new address and holds its server
		// uaid.
		assertTrue(d.top() instanceof CommodityDetailActivity);
		assertEquals("张三|13800007003|浙江省杭州市文三路1号", shown());
		assertEquals(onServer(0).getIntValue("uaid"), uaid());

		addOnServer("李四", "文三路2号");
		d.click("rl_address");
		assertEquals("选择收货地址", d.text("titleTV"));
		assertEquals("*张三 浙江省杭州市文三路1号;李四 浙江省杭州市文三路2号;", rows());
		// Checking row 1 in the chooser selects that address and returns with it shown.
		d.click("checkBox", 1);
		assertEquals("李四|13900001111|浙江省杭州市文三路2号", shown());
		assertEquals(onServer(1).getIntValue("uaid"), uaid());

		d.click("rl_address");
		// saveBtn in the chooser adds a third address, which then becomes the selection.
		d.click("saveBtn");
		row(0, "王五");
		row(1, "13800007003");
		row(3, "文三路3号");
		submit("新增地址成功");
		assertEquals("王五|13800007003|浙江省杭州市文三路3号", shown());
		assertEquals(onServer(2).getIntValue("uaid"), uaid());
	}

	private String shown() {
		return d.text("tv_address_name") + "|" + d.text("tv_address_phone") + "|" + d.text("tv_address");
	}

	private int uaid() throws Exception {
		// uaid is a private field, so reflection reads it from the activity on top.
		java.lang.reflect.Field f = CommodityDetailActivity.class.getDeclaredField("uaid");
		f.setAccessible(true);
		return f.getInt(d.top());
	}
}
