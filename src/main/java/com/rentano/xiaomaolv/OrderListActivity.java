/*
 * Shows the current uid's orders, filtered by the "state" extra, as a pull-to-refresh list that
 * loads ten orders per page. initDatas posts the list request on a SubmitRequestThread, and the
 * UplusHandler callbacks parse the JSON reply and either rebuild the adapter or append a page.
 * Taps from the list rows come back through the same handler with the row position in arg1, and
 * lead to the detail screen, a pay-page request or a receipt confirmation. pageIndex, opdids and
 * productOrder are shared between these steps, so each request reads whatever the last scroll, tap
 * or reply left in them.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrinor.adapter.AdapterItem;
import com.talrinor.adapter.abs.CommonAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rentano.xiaomaolv.adapter.OrderListItem;
import com.rentano.xiaomaolv.model.OrderBean;
import com.rentano.xiaomaolv.util.DensityUtil;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;
import com.rentano.xiaomaolv.view.PullDownView;
import com.rentano.xiaomaolv.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderListActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		ViewLoadingTools.OnReloadDataListener{
	
	private static final String TAG = "OrderListActivity";
	
	/**
	 * Message.what values checked in otherBis: MSG_WHAT_ORDER opens the tapped order's detail, and
	 * MSG_WHAT_PAY runs the action that fits the order's status.
	 */
	public static final int MSG_WHAT_ORDER = 3001;
	public static final int MSG_WHAT_PAY = 3002;
	
	
	private static final String URL_ORDER_LIST = Constants.API_URL + "/me/order/list";
	private static final String URL_ORDER_PAYPAGE = Constants.API_URL + "/order/to/paypage";
	private static final String URL_RECEIVE_ORDER = Constants.API_URL + "/me/order/receive";

	private PullDownView pullDownView;
	private ListView listView;
	
	private CommonAdapter<OrderBean> adapter = null;	
	private List<OrderBean> dataBeans;

	/**
	 * One-based page number sent to the server. Refresh and reload reset it to 1, and onMore
	 * increments it.
	 */
	private int pageIndex = 1;
	private static final int PAGESIZE = 10;
	
	/**
	 * Order filter sent as the status parameter. The default of -1 means all orders, and 0 to 3
	 * also pick the screen title.
	 */
	private int status = -1;

	private RelativeLayout loadingRL;
	private ViewLoadingTools viewLoadingTools;
	/** 首次加载标志 */
	private boolean firstLoading = true;
	
	/**
	 * Index into dataBeans of the last tapped row. It stays -1 until a tap arrives.
	 */
	private int mActionOrderPosition = -1;
	
    public ImageLoader imageLoader = null;
    public DisplayImageOptions options ;
    
    private OrderBean productOrder;

    
    /**
     * opdid of the last tapped order, written in otherBis before getPayParam or confirmProduct
     * reads it.
     */
    private String opdids = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// The titles read all, awaiting payment, awaiting receipt, received, and
		// returns/after-sales. Any other value leaves the title unset.
		status = getIntent().getIntExtra("state", -1);
		if(status == -1){
			initActivityTitle("全部");
		}else if(status == 0){
			initActivityTitle("待付款");
		}else if(status == 1){
			initActivityTitle("待收货");
		}else if(status == 2){
			initActivityTitle("已收货");
		}else if(status == 3){
			initActivityTitle("退货/售后");
		}
		
		findView();
		configImageLoader();
		initLoadingView();
		initHandler();
		initDatas();
	}
	
	private void initHandler() {
		mHandler = new UplusHandler(this,dig) {

			@Override
			public void succ_pn(Message m) {
				if (m.obj != null) {
					try {
						JSONObject jObject = JSONObject.parseObject(m.obj
								.toString());
						if (jObject.containsKey("orderList")) {
							List<OrderBean> moreList = JSONArray.parseArray(
									jObject.getJSONArray("orderList").toString(),
									OrderBean.class);
							// An empty page marks the end of the list. For example, with 20 orders
							// the request for page 3 comes back empty.
							if (moreList != null && moreList.size() > 0) {
								adapter.addItems(moreList);
								adapter.notifyDataSetChanged();
								pullDownView.notifyGetMoreSucc();
							} else {
								pullDownView.notifyGetLastPageSucc();
							}
						}
					} catch (Exception e) {
						// On a parse failure the adapter is dropped and the no-record view is
						// shown, but the pull-down listener and header stay in place so the user
						// can pull to retry.
						e.printStackTrace();
						listView.setAdapter(null);
						viewLoadingTools.showLoadingDig(
								Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
								"亲，没有消息");
						pullDownView.setOnPullDownListener(OrderListActivity.this);
						pullDownView.setShowHeader();
						pullDownView.setHideFooter();
						pullDownView.notifyGetMoreSucc();
					}
				}
			}
			@Override
			public void succ3(Message m) {
				ToastUtil.showShort(OrderListActivity.this, "确认收货成功");
				// Reloads page 1 so that the confirmed order shows its new status.
				onRefresh();
			}
			
			@Override
			public void succ2(Message m) {
				if (m.obj != null) {
					try {
						JSONObject jObject = JSONObject.parseObject(m.obj
								.toString());
						if (jObject.containsKey("order")) {
							productOrder =  JSONObject.parseObject(
									jObject.getJSONObject("order").toString(),
									OrderBean.class);
							Log.i(TAG, jObject.getJSONObject("order").toString());
							// Opens the payment screen only after productOrder has been parsed,
							// because toPayPage reads its oid and total fee.
							toPayPage();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showShort(OrderListActivity.this, "支付失败，请稍后再试");
					}
				}
		    	// m.arg2 is passed as the start time, and now minus arg2 as the duration. The
		    	// entry is logged under the URL path with the API base stripped.
		    	new WriteLog2Queue(OrderListActivity.this,
		    			gapp.getUid(),URL_ORDER_PAYPAGE.replace(Constants.API_URL, ""), 
		    			m.arg2, new Date().getTime() - m.arg2).write();
			}

			@Override
			public void succ(Message m) {
				// The loading overlay is closed before parsing, so that a failure below can
				// replace it with the no-record view.
				viewLoadingTools.showLoadingDig(
						Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, "");
				if (m.obj != null) {
					try {
						JSONObject jObject = JSONObject.parseObject(m.obj
								.toString());
						if (jObject.containsKey("orderList")) {
							// Replaces dataBeans as a whole, and setAdapter then builds a new
							// adapter over the new list.
							dataBeans = JSONArray.parseArray(jObject
									.getJSONArray("orderList").toString(),
									OrderBean.class);
							setAdapter();
						}
					} catch (Exception e) {
						e.printStackTrace();
						listView.setAdapter(null);
						viewLoadingTools.showLoadingDig(
								Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
								"亲，没有消息");
						pullDownView.setOnPullDownListener(OrderListActivity.this);
						pullDownView.setShowHeader();
						pullDownView.setHideFooter();
						pullDownView.notifyHeaderRefreshFinish();
					}
				}
                // Logging failures are swallowed so that they cannot disturb the list that was
                // just shown.
                try{
                	new WriteLog2Queue(OrderListActivity.this,
                			gapp.getUid(),URL_ORDER_LIST.replace(Constants.API_URL, ""), 
                			m.arg2, new Date().getTime() - m.arg2).write();
                }catch (Exception e) {
				}
			}

			@Override
			public void otherBis(Message m) {
				mActionOrderPosition = m.arg1;
				// arg1 is the row position in dataBeans. The order's status string must be
				// numeric, or parseInt throws. This local status hides the status field.
				OrderBean order = dataBeans.get(mActionOrderPosition);
				int status = Integer.parseInt(order.getStatus());
				
				if(m.what == MSG_WHAT_ORDER){
					Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
					intent.putExtra("status", status);
					intent.putExtra("opdid", order.getOpdid());
					startActivity(intent);
				}else if(m.what == MSG_WHAT_PAY){
					 opdids = order.getOpdid();
					 // Only status 0 (awaiting payment) and status 1 (awaiting receipt) have an
					 // action; any other status does nothing.
					 if(status == 0){
						 getPayParam();
					 }else if(status == 1){
						 confirmProduct();
					 }
				}
				
			}

			@Override
			public void relogin(Message m) {
				gotoLogin();
			}
			
		};
		
	}

	/**
	 * 确认收货
	 */
	private void confirmProduct() {
		// Marks the order named by opdids as received. The reply lands in succ3, which refreshes
		// the list.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("uid", gapp.getUid() + ""));
		params.add(new BasicNameValuePair("opdid", opdids));
		
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_RECEIVE_ORDER, TAG, mHandler, params,
				3);
		mThread.start();
	}

	protected void toPayPage() {
		 Intent intent = new Intent(this, PayTypeActivity.class);
		 intent.putExtra("oid", productOrder.getOid());
		 intent.putExtra("totalFee", productOrder.getTotalFee() + "");
		 startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 every time the screen returns to the front, so orders paid or confirmed
		// on other screens show their current state.
		onRefresh();
	}

	protected void getPayParam() {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("opdids", opdids));
		
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_ORDER_PAYPAGE, TAG, mHandler, params,
				2);
		mThread.start();
	}

	private void setAdapter() {
		if (dataBeans != null && dataBeans.size() > 0) {
			adapter = new CommonAdapter<OrderBean>(dataBeans) {
				@Override
				public AdapterItem<OrderBean> getItemView() {
					return new OrderListItem(mHandler,imageLoader,options);
				}
			};
			listView.setAdapter(adapter);
			pullDownView.setOnPullDownListener(this);
			pullDownView.setShowHeader();
			pullDownView.setShowFooter();
			pullDownView.enableAutoFetchMore(true, 1);
			pullDownView.notifyHeaderRefreshFinish();
			pullDownView.notifyGetMoreSucc();
			// A first page shorter than PAGESIZE means there are no more pages. For example, 7
			// orders remove the footer and so stop any further loading.
			if (listView.getAdapter().getCount() < PAGESIZE) {
				pullDownView.removeFooter();
			} else {
				pullDownView.setShowFooter();
			}
		} else {
			// With no orders, the pull-down header still works, so the user can refresh out of the
			// "no related orders" view.
			listView.setAdapter(null);
			pullDownView.setOnPullDownListener(this);
			pullDownView.setShowHeader();
			pullDownView.setShowFooter();
			pullDownView.enableAutoFetchMore(true, 1);
			pullDownView.notifyHeaderRefreshFinish();
			pullDownView.removeFooter();
		
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC, "没有相关订单哦");
		}
	}


	private void initDatas() {
		// 首次加载数据
		if (firstLoading == true) {
			if (dataBeans != null && dataBeans.size() > 0) {
				dataBeans.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST,
					"加载中...");
			firstLoading = false;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", gapp.getUid()+""));
		params.add(new BasicNameValuePair("status", status+""));
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", PAGESIZE + ""));
		
		// Only the last argument differs: 1 for page 1 and 4 for later pages. This lets the
		// handler tell a new list from an appended page.
		if (pageIndex == 1) { // 首次加载数据
			SubmitRequestThread mThread = new SubmitRequestThread(
					this, 1, URL_ORDER_LIST, TAG, mHandler,
					params, 1);
			mThread.start();
		} else { // 滚动加载更多
			SubmitRequestThread mThread = new SubmitRequestThread(
					this, 1, URL_ORDER_LIST, TAG, mHandler,
					params, 4);
			mThread.start();
		}

	}

	private void findView() {
		pullDownView = (PullDownView) findViewById(R.id.teacherPDV);
		listView = pullDownView.getListView();

		listView.setSelector(R.drawable.bg_listview_item_style);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// Rows are separated by a transparent 8dp gap instead of a divider line.
		listView.setDividerHeight(DensityUtil.dip2px(this, 8));
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		initDatas();
	}

	@Override
	public void onMore() {
		// For example, after page 1 this requests page 2, which takes the append path in
		// initDatas.
		pageIndex++;
		initDatas();
	}
	
	private void initLoadingView() {
		loadingRL = (RelativeLayout) findViewById(R.id.loadingRL);
		viewLoadingTools = new ViewLoadingTools(this, loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);
	}

	@Override
	public void onReload() {
		pageIndex = 1;
		initDatas();
	}
	
	@SuppressWarnings("deprecation")
	private void configImageLoader() {
    	imageLoader = ImageLoader.getInstance();
//      默认图片显示的uri
    	options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_listview_def) 
				.showImageForEmptyUri(R.drawable.img_listview_def)
				.showImageOnFail(R.drawable.img_listview_def) 
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.delayBeforeLoading(10)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
   
		
		// Lower thread priority keeps image decoding behind UI work, and LIFO order loads the most
		// recently requested images, usually the rows on screen, first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				
				.defaultDisplayImageOptions(options)

				.threadPriority(Thread.NORM_PRIORITY - 2)
		
				.denyCacheImageMultipleSizesInMemory()
		
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
			
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a process-wide singleton. One that is already set up is kept as it is,
		// so the loads and memory cache of other screens are not cancelled.
		if (imageLoader.isInited()) {
			return;
		}
		imageLoader.init(config);
   }
}
