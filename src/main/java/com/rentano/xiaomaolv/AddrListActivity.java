/*
 * Lists the user's shipping addresses and works in one of two modes, chosen by the "isManageAddr"
 * extra. Each time the screen is shown it reloads the list from the server. Taps on a row arrive
 * at the shared handler as message codes 2001, 2002 and 2003. In manage mode a row tap sets that
 * address as the default, and the title bar button opens the add page. In choose mode a row tap,
 * or an address added through the add page, is returned to the caller with RESULT_OK. After a
 * successful set-default or delete, the list is fetched again so it matches the server.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrinor.adapter.AdapterItem;
import com.talrinor.adapter.abs.CommonAdapter;
import com.rentano.xiaomaolv.adapter.AddrListItem;
import com.rentano.xiaomaolv.model.AddrBean;
import com.rentano.xiaomaolv.util.DensityUtil;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;
import com.rentano.xiaomaolv.view.DialogCallUs;
import com.rentano.xiaomaolv.view.PullDownView;
import com.rentano.xiaomaolv.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 收货地址列表：管理（设默认、修改、删除、新增），或从商品详情选取一个地址返回
 */
public class AddrListActivity extends BaseActivity implements PullDownView.OnPullDownListener {

	/**
	 * Used both when starting the add page in choose mode and when matching its result in
	 * onActivityResult.
	 */
	private static final int REQ_CODE_ADD_ADDR = 1001;	//新增地址返回码
	private static final String URL_ADDR_LIST = Constants.API_URL + "/me/address/list";
	private static final String URL_ADDR_DEFAULT = Constants.API_URL + "/me/address/default"; //设为默认
	private static final String URL_ADDR_DEL = Constants.API_URL + "/me/address/del";	//删除

	private PullDownView pullDownView;
	private ListView listView;
	private CommonAdapter<AddrBean> adapter = null;
	private List<AddrBean> dataBeans;
	private ViewLoadingTools viewLoadingTools;
	/** 首次加载标志 */
	private boolean firstLoading = true;

	/** true：管理地址（我的）；false：选取地址（商品详情） */
	private boolean isManageAddr = true;
	/** 商品详情当前选中的地址ID */
	private int lastChooseUaid = 0;
	private DialogCallUs delDig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_list);
		// When the extra is missing, the screen falls back to manage mode.
		isManageAddr = getIntent().getBooleanExtra("isManageAddr", true);
		lastChooseUaid = getIntent().getIntExtra("uaid", 0);
		initActivityTitle(isManageAddr ? "收货地址管理" : "选择收货地址");

		findView();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次显示都重新加载，修改、新增后返回即可看到
		loadAddrList();
	}

	private void findView() {
		((TextView) findViewById(R.id.saveBtn)).setText("新增");
		pullDownView = (PullDownView) findViewById(R.id.pullDownView);
		listView = pullDownView.getListView();
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(DensityUtil.dip2px(this, 8));
		pullDownView.setOnPullDownListener(this);
		pullDownView.setShowHeader();
		pullDownView.removeFooter();

		loadingIncludeView = (RelativeLayout) findViewById(R.id.loadingIn);
		viewLoadingTools = new ViewLoadingTools(this, loadingIncludeView);
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ(Message msg) {
				viewLoadingTools.showLoadingDig(
						Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, "");
				pullDownView.notifyHeaderRefreshFinish();
				// A response without "addressList" sets dataBeans to null, and setAdapter then
				// shows the empty-state message instead of a list.
				JSONObject json = JSONObject.parseObject(msg.obj.toString());
				if (json.containsKey("addressList")) {
					dataBeans = JSONArray.parseArray(json.getJSONArray("addressList").toString(),
							AddrBean.class);
				} else {
					dataBeans = null;
				}
				setAdapter();
				// Logs the request path with the server prefix stripped, giving
				// "/me/address/list".
				new WriteLog2Queue(AddrListActivity.this, gapp.getUid(),
						URL_ADDR_LIST.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ2(Message msg) {
				ToastUtil.showShort(AddrListActivity.this, "已设为默认地址");
				// Reloads instead of editing dataBeans locally, so the default marker on every row
				// comes from the server.
				loadAddrList();
			}

			@Override
			public void succ3(Message msg) {
				ToastUtil.showShort(AddrListActivity.this, "地址已删除");
				loadAddrList();
			}

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void otherBis(Message msg) {
				// 2001、2002、2003 来自 AddrListItem，arg1 为行号
				if (msg.what != 2001 && msg.what != 2002 && msg.what != 2003)
					return;
				AddrBean bean = dataBeans.get(msg.arg1);
				// The same code means "set default" in manage mode and "pick this address" in
				// choose mode.
				if (msg.what == 2001) {
					if (isManageAddr) {
						setDefaultAddr(bean.getUaid());
					} else {
						Intent intent = new Intent();
						intent.putExtra("uaid", bean.getUaid());
						intent.putExtra("receiver", bean.getReceiver());
						intent.putExtra("phone", bean.getPhone());
						intent.putExtra("address", bean.getAddress());
						// The caller receives uaid, receiver, phone and address extras, and this
						// screen closes.
						setResult(RESULT_OK, intent);
						finish();
					}
				} else if (msg.what == 2002) {
					Intent intent = new Intent(AddrListActivity.this, AddrAddActivity.class);
					// The edit page gets the row's bean; when it returns, onResume reloads the
					// list and shows the edit.
					intent.putExtra("addrBean", bean);
					startActivity(intent);
				} else {
					showDelDialog(bean.getUaid());
				}
			}
		};
	}

	private void setAdapter() {
		// Both null and an empty list clear the adapter and show the no-record hint, so old rows
		// are not left behind.
		if (dataBeans != null && dataBeans.size() > 0) {
			adapter = new CommonAdapter<AddrBean>(dataBeans) {
				@Override
				public AdapterItem<AddrBean> getItemView() {
					// A new row item is created per view, each sharing the handler, the mode and
					// the chosen id.
					return new AddrListItem(mHandler, isManageAddr, lastChooseUaid);
				}
			};
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(null);
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC, "还没有收货地址，点击右上角新增");
		}
	}

	/**
	 * 加载地址列表
	 */
	private void loadAddrList() {
		if (firstLoading) {
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST,
					"加载中...");
			firstLoading = false;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Every address request sends the app's "rid" value to identify the session.
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_ADDR_LIST, TAG, mHandler, params, 1);
		mThread.start();
	}

	/**
	 * 设为默认地址
	 */
	private void setDefaultAddr(int uaid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("uaid", uaid + ""));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_ADDR_DEFAULT, TAG, mHandler, params, 2);
		// The blocking dialog is shown for set-default and delete, but not for list loads, which
		// use the loading view instead.
		dig.show();
		mThread.start();
	}

	/**
	 * 删除前确认
	 */
	private void showDelDialog(final int uaid) {
		// A fresh dialog is built on each request, so its listeners always hold the uaid of the
		// row that was tapped.
		delDig = new DialogCallUs(this);
		delDig.setShowPropertys("删除地址", "确定要删除这个收货地址吗？", "删除", "取消");
		delDig.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDig.dismiss();
				delAddr(uaid);
			}
		});
		delDig.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDig.dismiss();
			}
		});
		delDig.show();
	}

	private void delAddr(int uaid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("uaid", uaid + ""));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_ADDR_DEL, TAG, mHandler, params, 3);
		dig.show();
		mThread.start();
	}

	/** 标题栏右侧按钮：新增地址 */
	@Override
	public void save(View view) {
		Intent intent = new Intent(this, AddrAddActivity.class);
		// In manage mode a new address simply appears on the next onResume reload; in choose mode
		// the result is needed so it can be returned.
		if (isManageAddr) {
			startActivity(intent);
		} else {
			// 选取时新增的地址直接返回给商品详情
			intent.putExtra("fromTag", "CommodityDetailActivity");
			startActivityForResult(intent, REQ_CODE_ADD_ADDR);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add page's result intent is passed through to this screen's caller unchanged, and
		// this screen closes, so the caller sees the new address directly.
		if (requestCode == REQ_CODE_ADD_ADDR && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down uses the same request as onResume; succ ends the header refresh.
		loadAddrList();
	}

	@Override
	public void onMore() {
	}
}
