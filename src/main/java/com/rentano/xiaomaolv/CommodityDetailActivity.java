/*
 * Shows one product chosen by an ssid extra, lets the user pick quantity, color/size and delivery
 * address, and pays for it through Alipay or WeChat. onCreate posts a detail request whose JSON
 * reply fills the views through getBeanFromJson. A tap on a pay row goes through canCreateOrder
 * and createOrder, and the order reply (succ2) stores oid and paramString before starting the
 * chosen SDK. An Alipay result string comes back through succ3 and, on success, payFinish reports
 * it to the server, whose reply opens PayFinishActivity. Quantity, unit price and total are kept
 * in fields shared by the buttons, the text watcher and onActivityResult, and both price labels
 * are redrawn after every change.
 */
package com.rentano.xiaomaolv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rentano.xiaomaolv.model.AddrBean;
import com.rentano.xiaomaolv.model.DiscountBean;
import com.rentano.xiaomaolv.model.ProductInfoBean;
import com.rentano.xiaomaolv.model.ProductProperityBean;
import com.rentano.xiaomaolv.model.ReqBean;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.StringUtil;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.TextViewFontUtil;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;
import com.rentano.xiaomaolv.view.ScrollViewDetail;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is switched off for the class; onTranslate calls View.setBackground and catches
 * NoSuchMethodError where that method is missing.
 */
@SuppressLint("NewApi")
public class CommodityDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request id given to the pay-finished SubmitRequestThread; otherBis opens PayFinishActivity
	 * only when a message whose what equals this id arrives.
	 */
	public static final int PAGE_THREAD_ID_PAY_FINISH = 3001;
	
	/**
	 * Both the add-address and the pick-address screens use this code, so onActivityResult reads
	 * their results the same way.
	 */
	private static final int REQ_CODE_PICK_ADDR = 2001;
	private static final int REQ_CODE_SWITCH_COLOR_SIZE = 2002;

	/**
	 * Endpoints are built on Constants.API_URL; WriteLog2Queue strips that prefix again, so
	 * "/order/pay/param" and "/pay/finished" are what get logged.
	 */
	private static final String URL_PRODUCT_DETAIL = Constants.API_URL
			+ "/product/detail";
	private static final String URL_CREATE_ORDER = Constants.API_URL + "/order/pay/param";
	private static final String URL_PAY_FINISH = Constants.API_URL + "/pay/finished";
	private RelativeLayout RL_title;
	private ScrollViewDetail infoSV;
	private Button btn_back;
	private RelativeLayout backgroundView;
	private TextView tv_commodity_name;
	private TextView tv_price;
	private TextView oldPriceTextView;
	private TextView tv_size;
	private TextView tv_address_name;
	private TextView tv_address_phone;
	private TextView tv_address;
	private TextView tv_alipay_price;
	private TextView tv_wxpay_price;
	private EditText buyCountET;
	private Button addBtn;
	private Button reduceBtn;
	/**
	 * Never below 1: the reduce button, the text watcher and its catch all fall back to 1.
	 */
	private int buyCount = 1;
	/**
	 * Discounted unit price parsed from the sku or the color/size picker; it stays 0 until one
	 * parses, so totals show "0.00" until then.
	 */
	private float price = 0;

	private RelativeLayout rl_size;
	private RelativeLayout rl_address;
	private RelativeLayout rl_add_address;
	private RelativeLayout rl_aliPay;
	private RelativeLayout rl_wxPay;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Always recomputed as price * buyCount before both price labels are redrawn.
	 */
	private float totalFee;
	/**
	 * Product id sent with the detail and order requests; 0 means none, which blocks both loading
	 * and ordering.
	 */
	private int ssid = 0;

	private ImageView bannerImageView;
	private ImageView discountImageView;
	private String rid = null;

	/**
	 * Raw JSON text of the reply's skuList, handed unchanged to the color/size picker.
	 */
	private String productProprityListString = null;
	private String defaultColor = null;
	private String defaultSize = null;
	private String defaultImgUrl = null;
	private String colors = null;
	private String sizes = null;
	/**
	 * Id of the delivery address; 0 means none chosen, and canCreateOrder refuses to order then.
	 */
	private int uaid = 0;
	// 1为支付宝，3为微信
	private int payType = 1;
	/**
	 * Pay parameters from the order reply, passed as-is to PayTask.pay or parsed into a ReqBean
	 * for WeChat.
	 */
	private String paramString;

	/**
	 * Order id from the order reply; payFinish sends it back to the server.
	 */
	private String oid;
	/**
	 * Kept between calls: weixinpay reuses the last built request when paramString is empty.
	 */
	PayReq req;
	/**
	 * Created at construction with this activity as context; weixinpay registers the app id on it
	 * before each sendReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * These three hold the parts of the Alipay result split by succ3 and are sent by payFinish.
	 */
	private String resultStatus;
	private String memo;
	private String resultString;
	
	/**
	 * The steps below must keep their order: views first, then the handler, since the request
	 * thread takes mHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		findView();
		initView();
		// Both pay labels start at "0.00" until a price is known.
		TextViewFontUtil.setNumToString(this, df.format(0.00), tv_alipay_price,
				12);
		TextViewFontUtil.setNumToString(this, df.format(0.00), tv_wxpay_price,
				12);

		rid = gapp.getRid();
		ssid = getIntent().getIntExtra("ssid", 0);
		// Must run before getProductInfo, which passes mHandler to its request thread.
		initHandler();
		// With no ssid extra nothing is requested and the screen stays empty apart from the toast.
		if (ssid == 0) {
			ToastUtil.showLong(this, "二维码对应的商品无法识别");
		} else {
			getProductInfo(ssid);
		}

		// Assigns imageLoader and options, which getBeanFromJson uses when it displays the banner
		// and discount images.
		initImageLoader();
	}

	/**
	 * Posts rid and ssid to the detail endpoint on a background thread, with request id 1, while
	 * the loading view is shown.
	 */
	private void getProductInfo(int ssid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", rid));
		params.add(new BasicNameValuePair("ssid", ssid + ""));

		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_PRODUCT_DETAIL,
				TAG, mHandler, params, 1);
		mThread.showLoadingAnimPage(loadingIncludeView);
		mThread.start();
	}

	private void initHandler() {
		mHandler = new UplusHandler(CommodityDetailActivity.this, dig,
				loadingIncludeView) {

			@Override
			public void succ_pn(Message msg) {
			}

			// Splits a result of the form key={a};key={b};result={c} at ';' and '=' and strips
			// every brace; e.g. "resultStatus={9000};memo={ok};result={x}" gives obj0 "9000", obj1
			// "ok", obj2 "x".
			@Override
			public void succ3(Message msg) {
				Log.i(TAG, msg.obj.toString());
				String[] objList = msg.obj.toString().split(";");
				String obj0 = objList[0].split("=")[1].replace("{", "").replace("}", "");
				String obj1 = objList[1].split("=")[1].replace("{", "").replace("}", "");
				// substring(7) drops the first seven characters, the length of "result=", instead
				// of splitting, so '=' signs inside the result stay; braces inside it are removed
				// as well.
				String obj2 = objList[2].substring(7).replace("{", "").replace("}", "");

				resultStatus = obj0;
				memo = obj1;
				resultString = obj2;
				
				Log.i(TAG, "obj0 = " + obj0);
				Log.i(TAG, "obj1 = " + obj1);
				Log.i(TAG, "obj2 = " + obj2);
				
				// 判断resultStatus 为“9000”则代表支付成功
				if (resultStatus.equals("9000")) {
					// 接口回调
					payFinish();
				}
			}

			// Handles the order reply; dismisses the dialog that createOrder showed before its
			// request started.
			@Override
			public void succ2(Message msg) {
				if (dig.isShowing()) {
					dig.dismiss();
				}
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					Log.i(TAG, "msg.obj = " + msg.obj.toString());
					if (jo.getString("status").equals("102")) {
						/***
						 *“102”订单已经过期，需要重新下单并支付
						 */
						ToastUtil.showShort(CommodityDetailActivity.this,
								"订单已过期，无法进行支付，请重新下单");
						finish();
						return;
					}else if(jo.getString("status").equals("1000")){
						/***
						 *“1000”订单已支付，可跳转到支付完成页面
						 */
						toPayFinish();
						return;
					}
					// Both keys are needed; if either is missing the JSONException path below
					// returns before any SDK is started.
					oid = jo.getString("oid");
					paramString = jo.getString("paramString");
					
				} catch (JSONException e) {
					e.printStackTrace();
					// 回答不全：不拿空的或上一单的参数去支付
					ToastUtil.showLong(CommodityDetailActivity.this, "支付出错");
					return;
				}
				// payType is read when the reply arrives; it was set by the pay row that was
				// tapped.
				if (payType == 1) {
					alipay();
				} else if (payType == 3) {
					LogUtil.i(TAG, "weixin paramString = " + paramString);
					weixinpay();
				} 
				// Logs the endpoint path, msg.arg2, and the current time in milliseconds minus
				// msg.arg2.
				new WriteLog2Queue(CommodityDetailActivity.this, gapp
						.getUid(), URL_CREATE_ORDER.replace(
						Constants.API_URL, ""), msg.arg2,
						(new Date()).getTime() - msg.arg2).write();
			}

			// Every body given here is parsed as product-detail JSON.
			@Override
			public void succ(Message msg) {
				getBeanFromJson(msg.obj.toString());
			}

			@Override
			public void relogin(Message msg) {
			}

			// Only the pay-finished request is handled here; any other what is ignored.
			@Override
			public void otherBis(Message msg) {
				if (msg.what == PAGE_THREAD_ID_PAY_FINISH) {
					toPayFinish();
					new WriteLog2Queue(CommodityDetailActivity.this, gapp
							.getUid(), URL_PAY_FINISH.replace(
							Constants.API_URL, ""), msg.arg2,
							(new Date()).getTime() - msg.arg2).write();
				}
			}
		};
	}

	/**
	 * Reports the split Alipay result and the stored oid to the server under
	 * PAGE_THREAD_ID_PAY_FINISH, so otherBis can open the finish screen.
	 */
	protected void payFinish() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null rid is sent as an empty string; the detail and order requests pass gapp.getRid()
		// or rid as they are.
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? ""
				: gapp.getRid() + ""));
		// oid is the order id that the order reply (succ2) gave.
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("resultStatus", resultStatus));
		params.add(new BasicNameValuePair("result", resultString));
		params.add(new BasicNameValuePair("memo", memo));

		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1,
				URL_PAY_FINISH, TAG, mHandler, params, PAGE_THREAD_ID_PAY_FINISH);
		mThread.start();
	}

	/**
	 * PayTask.pay runs on its own thread, and its result string is posted to mHandler as message
	 * 901 instead of touching views from that thread.
	 */
	protected void alipay() {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(CommodityDetailActivity.this);
				String result = alipay.pay(paramString);

				Message msg = new Message();
				msg.what = 901;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Fills a PayReq from the JSON in paramString, registers the app on msgApi and sends the
	 * request; success only means the request was handed to WeChat.
	 */
	protected void weixinpay() {
		// When paramString is null or empty req keeps its earlier value, so the null check below
		// fires only if no request was ever built.
		if (paramString != null && !paramString.equals("")) {
			ReqBean reqBean = JSON.parseObject(paramString,
					ReqBean.class);

			req = new PayReq();
			req.appId = "WX_APP_ID_PLACEHOLDER";
			req.partnerId = reqBean.getPartnerid();
			req.prepayId = reqBean.getPrepayid();
			req.packageValue = "Sign=WXPay";
			req.nonceStr = reqBean.getNoncestr();
			req.timeStamp = reqBean.getTimestamp();
			req.sign = reqBean.getSign();
		}
		if (req == null) {
			ToastUtil.showLong(this, "支付出错");
			return;
		}

		LogUtil.i(TAG, "req.sign = " + req.sign);

		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// sendReq returns false when the request could not be sent; that case only shows a toast.
		Boolean pay = msgApi.sendReq(req);
		if (!pay) {
			ToastUtil.showLong(this, "支付出错");
		} else {
			// If setWxPayFrom throws, gapp is fetched again from getApplication and the call is
			// retried once.
			try {
				gapp.setWxPayFrom("PayActivity");
			} catch (Exception e) {
				gapp = (GlobalApplication) getApplication(); 
				gapp.setWxPayFrom("PayActivity");
			}
		}

		LogUtil.i(TAG, "msgApi.sendReq(req) = " + pay);
	}

	/**
	 * Opens the finish screen without finishing this activity.
	 */
	protected void toPayFinish() {
		Intent intent = new Intent(this, PayFinishActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads each optional section of the detail reply on its own; a missing key leaves its views
	 * untouched, and any exception stops parsing with the views set so far kept.
	 */
	private void getBeanFromJson(String jsonString) {
		if (jsonString != null && !jsonString.equals("")) {
			try {
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(jsonString);
				// 显示邮寄地址
				if (json.containsKey("userAddress")
						&& json.getJSONObject("userAddress") != null) {
					// A present but null userAddress falls to the else branch and shows the
					// add-address row; an address sets uaid, which ordering requires.
					AddrBean addrBean = com.alibaba.fastjson.JSONObject.parseObject(
							json.getJSONObject("userAddress").toJSONString(),
							AddrBean.class);
					if (addrBean != null) {
						rl_address.setVisibility(View.VISIBLE);
						rl_add_address.setVisibility(View.GONE);
						tv_address_name.setText(addrBean.getReceiver());
						tv_address_phone.setText(addrBean.getPhone());
						tv_address.setText(addrBean.getAddress());
						uaid = addrBean.getUaid();
					}
				} else {
					rl_address.setVisibility(View.GONE);
					rl_add_address.setVisibility(View.VISIBLE);
				}
				// 当前的商品型号
				if (json.containsKey("sku")
						&& json.getJSONObject("sku") != null) {
					ProductProperityBean sku = com.alibaba.fastjson.JSONObject.parseObject(
							json.getJSONObject("sku").toJSONString(),
							ProductProperityBean.class);

					// The sku sets the default color, size and image later passed to the picker,
					// and the prices shown.
					if (sku != null) {
						defaultColor = sku.getColor();
						defaultSize = sku.getSize();
						defaultImgUrl = sku.getImgUrl();
						tv_price.setText(sku.getDiscountedPrice());
						oldPriceTextView.setText("￥" + sku.getPrice());
						imageLoader.displayImage(sku.getImgUrl(),
								bannerImageView, options);
						tv_size.setText(defaultColor + " " + defaultSize);

						// Total is recomputed with the current buyCount; e.g. price 19.9 and count
						// 3 gives 59.7, shown as "59.70". An unparsable price keeps the old price.
						if (!StringUtil.isNull(sku.getDiscountedPrice())) {
							try {
								price = Float.parseFloat(sku
										.getDiscountedPrice());
								totalFee = price * buyCount;
								TextViewFontUtil.setNumToString(this,
										df.format(totalFee), tv_alipay_price,
										12);
								TextViewFontUtil.setNumToString(this,
										df.format(totalFee), tv_wxpay_price, 12);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// skuList
				if (json.containsKey("skuList")) {
					// Stored as text only; it is parsed by the picker screen, not here.
					productProprityListString = json.getJSONArray("skuList")
							.toJSONString();
				}
				// 商品名字，颜色，尺寸
				if (json.containsKey("productInfo")
						&& json.getJSONObject("productInfo") != null) {
					ProductInfoBean productInfo = com.alibaba.fastjson.JSONObject.parseObject(json
							.getJSONObject("productInfo").toJSONString(),
							ProductInfoBean.class);
					if (productInfo != null) {
						tv_commodity_name.setText(productInfo.getName());
						colors = productInfo.getColor();
						sizes = productInfo.getSize();
					}
				}
				// 显示最新折扣信息
				if (json.containsKey("discountList")) {
					// Only the first discount's image is shown, and the image view stays hidden
					// when that image is empty.
					List<DiscountBean> disList = JSONArray.parseArray(json
							.getJSONArray("discountList").toJSONString(),
							DiscountBean.class);
					if (disList != null && disList.size() > 0) {
						String discountImage = disList.get(0).getImage();
						if (!StringUtil.isNull(discountImage)) {
							discountImageView.setVisibility(View.VISIBLE);
							imageLoader.displayImage(discountImage,
									discountImageView, options);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built in initImageLoader and reused for every displayImage call.
	 */
	DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Builds display options each time, then configures the shared loader only if it is not yet
	 * set up.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.product_detail)
				.showImageForEmptyUri(R.drawable.product_detail)
				.showImageOnFail(R.drawable.product_detail).cacheInMemory(true)
				.cacheOnDisc(true).delayBeforeLoading(10)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// The cache directory is looked up and logged before the init check, so this also runs
		// when the existing setup is kept.
		File cacheDir = StorageUtils.getCacheDirectory(this);
		LogUtil.i("Img Loader", "文件缓存的路径：" + cacheDir.getAbsolutePath());
		// ImageLoader is a process-wide singleton. One that is already set up is kept as it is,
		// so the loads and memory cache of other screens are not cancelled.
		if (imageLoader.isInited()) {
			return;
		}
		// Two loader threads in FIFO order, a 20 * 1024 * 1024 = 20,971,520 byte LRU memory cache,
		// an unlimited disk cache in cacheDir, and disk copies stored as PNG at quality 100 within
		// the screen size.
		ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels)
				.discCacheExtraOptions(
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels,
						Bitmap.CompressFormat.PNG, 100, null)
				.threadPoolSize(2)
				.threadPriority(6)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple()).build();
		imageLoader.init(conf);
	}

	/**
	 * Binds every view and routes the five tappable rows to onClick; the quantity buttons get
	 * their own listeners in setAddDelBtn.
	 */
	private void findView() {
		RL_title = (RelativeLayout) this.findViewById(R.id.top_layout);
		infoSV = (ScrollViewDetail) this.findViewById(R.id.detailSV0);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		backgroundView = (RelativeLayout) this.findViewById(R.id.photoRL);
		tv_commodity_name = (TextView) this.findViewById(R.id.tv_commodity_name);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		oldPriceTextView = (TextView) this.findViewById(R.id.oldPriceTextView);
		TextViewFontUtil.addLineInTextView(oldPriceTextView, 16);
		tv_size = (TextView) this.findViewById(R.id.tv_size);
		tv_address_name = (TextView) this.findViewById(R.id.tv_address_name);
		tv_address_phone = (TextView) this.findViewById(R.id.tv_address_phone);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_alipay_price = (TextView) this.findViewById(R.id.tv_alipay_price);
		tv_wxpay_price = (TextView) this.findViewById(R.id.tv_wxpay_price);

		buyCountET = (EditText) this.findViewById(R.id.buyCountET);
		addBtn = (Button) this.findViewById(R.id.addBtn);
		reduceBtn = (Button) this.findViewById(R.id.reduceBtn);

		rl_size = (RelativeLayout) this.findViewById(R.id.rl_size);
		rl_address = (RelativeLayout) this.findViewById(R.id.rl_address);
		rl_add_address = (RelativeLayout) this.findViewById(R.id.rl_add_address);
		rl_aliPay = (RelativeLayout) this.findViewById(R.id.rl_aliPay);
		rl_wxPay = (RelativeLayout) this.findViewById(R.id.rl_wxPay);

		rl_size.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_add_address.setOnClickListener(this);
		rl_aliPay.setOnClickListener(this);
		rl_wxPay.setOnClickListener(this);
		bannerImageView = (ImageView) this.findViewById(R.id.banner);
		discountImageView = (ImageView) this.findViewById(R.id.discountImageView);
		loadingIncludeView = (RelativeLayout) this.findViewById(R.id.loadingIn);
	}

	/**
	 * Turns off the scroll bar, fading edge and overscroll, and links backgroundView to the scroll
	 * view.
	 */
	private void initInfoSV() {
		infoSV.setVerticalScrollBarEnabled(false);// 取消垂直进度条
		infoSV.setVerticalFadingEdgeEnabled(false);// 垂直渐变
		infoSV.setOverScrollMode(View.OVER_SCROLL_NEVER);
		infoSV.setParallaxView(backgroundView);
		infoSV.requestChildFocus(null, null);
	}

	/**
	 * The scroll view must be set up before the translate listener is attached.
	 */
	private void initView() {
		initInfoSV();
		setAddDelBtn();
		//相应滚动条的变化，更改titlebar的背景色和透明度，以及btn_back按钮的图片颜色变化和透明度的改变。
		infoSV.setOnTranslateListener(new ScrollViewDetail.OnTranslateListener() {
			@Override
			public void onTranslate(int percent) {
				// percent is clamped to 0..100 before it is used.
				if (percent < 0) {
					percent = 0;
				}
				try {
					if (percent > 100) {
						percent = 100;
					}
					if (percent < 100) {
						ColorDrawable drawable = new ColorDrawable(
								getResources().getColor(R.color.main_bg));
						// Title background alpha grows with percent; e.g. percent 30 gives
						// (int)(0.3 * 255) = 76.
						int alpha = (int) (((float) percent / 100) * 255);
						drawable.setAlpha(alpha);
						try {
							RL_title.setBackground(null);
						} catch (Exception e) {
							RL_title.setBackgroundColor(Color.TRANSPARENT);
						}
						try {
							RL_title.setBackground(drawable);
						} catch (Exception e) {
							RL_title.setBackgroundResource(R.color.main_bg);
						}

						// The back button fades out one drawable over 0..49 and fades in the other
						// over 50..99; e.g. percent 30 gives (1 - 0.6) * 255 = 102, and percent 75
						// gives (25 / 50) * 255 = 127.
						if (percent < 50) {
							Drawable drawable_btn_back = getResources()
									.getDrawable(R.drawable.btn_teacher_back);
							int alpha_1 = (int) ((1 - (float) percent / 50) * 255);
							drawable_btn_back.setAlpha(alpha_1);
							try {
								btn_back.setBackground(drawable_btn_back);
							} catch (Exception e) {
								btn_back
										.setBackgroundResource(R.drawable.btn_teacher_back);
							}
						} else {
							Drawable drawable_btn_back = getResources()
									.getDrawable(R.drawable.btn_teacher_back2);
							int alpha_2 = (int) (((float) (percent - 50) / 50) * 255);
							drawable_btn_back.setAlpha(alpha_2);
							try {
								btn_back.setBackground(drawable_btn_back);
							} catch (Exception e) {
								btn_back
										.setBackgroundResource(R.drawable.btn_teacher_back2);
							}
						}

					} else {
						// At 100 the title gets the fixed bg_title drawable and the second back
						// drawable at full alpha.
						Drawable drawable = getResources().getDrawable(
								R.drawable.bg_title);
						try {
							RL_title.setBackground(drawable);
						} catch (Exception e) {
							RL_title.setBackgroundResource(R.drawable.bg_title);
						}
						
						Drawable drawable2 = getResources().getDrawable(
								R.drawable.btn_teacher_back2);
						try {
							btn_back.setBackground(drawable2);
						} catch (Exception e) {
							btn_back
									.setBackgroundResource(R.drawable.btn_teacher_back2);
						}
					}
				} catch (java.lang.NoSuchMethodError e) {
					// NoSuchMethodError is an Error, so the inner catch (Exception) blocks miss
					// it; this is where a missing setBackground lands, and bg_title is applied.
					e.printStackTrace();
					RL_title.setBackgroundResource(R.drawable.bg_title);
				}

			}

		});
	}

	/**
	 * All three quantity inputs update buyCount and then redraw totalFee on both pay labels.
	 */
	private void setAddDelBtn() {
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText below also fires the text watcher, which parses the same value and
				// computes the same total again.
				buyCount = buyCount + 1;
				buyCountET.setText(buyCount + "");
				totalFee = price * buyCount;
				TextViewFontUtil.setNumToString(CommodityDetailActivity.this,
						df.format(totalFee), tv_alipay_price, 12);
				TextViewFontUtil.setNumToString(CommodityDetailActivity.this,
						df.format(totalFee), tv_wxpay_price, 12);
			}
		});
		reduceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyCount = buyCount - 1;
				// Going below 1 snaps back to 1 with a toast, so a count of 1 stays 1.
				if (buyCount == 0) {
					buyCount = 1;
					ToastUtil.showLong(CommodityDetailActivity.this, "最少购买1件");
				}
				buyCountET.setText(buyCount + "");
				totalFee = price * buyCount;
				TextViewFontUtil.setNumToString(CommodityDetailActivity.this,
						df.format(totalFee), tv_alipay_price, 12);
				TextViewFontUtil.setNumToString(CommodityDetailActivity.this,
						df.format(totalFee), tv_wxpay_price, 12);
			}
		});
		buyCountET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// An empty field counts as 1, and so do 0 and non-numeric text (through the
					// catch below). The field text itself is left unchanged.
					if (buyCountET.getText().toString().equals("")) {
						buyCount = 1;
						totalFee = price * buyCount;
						TextViewFontUtil.setNumToString(
								CommodityDetailActivity.this,
								df.format(totalFee), tv_alipay_price, 12);
						TextViewFontUtil.setNumToString(
								CommodityDetailActivity.this,
								df.format(totalFee), tv_wxpay_price, 12);
					} else {
						// Math.max keeps the count at least 1: "0" and "-3" both give 1, while
						// "abc" throws and reaches the catch, which also sets 1.
						buyCount = Math.max(1, Integer.valueOf(buyCountET.getText()
								.toString()));
						totalFee = price * buyCount;
						TextViewFontUtil.setNumToString(
								CommodityDetailActivity.this,
								df.format(totalFee), tv_alipay_price, 12);
						TextViewFontUtil.setNumToString(
								CommodityDetailActivity.this,
								df.format(totalFee), tv_wxpay_price, 12);
					}
				} catch (Exception e) {
					buyCount = 1;
					totalFee = price * buyCount;
					TextViewFontUtil.setNumToString(
							CommodityDetailActivity.this, df.format(totalFee),
							tv_alipay_price, 12);
					TextViewFontUtil.setNumToString(
							CommodityDetailActivity.this, df.format(totalFee),
							tv_wxpay_price, 12);
				}
			}
		});
	}

	/**
	 * Both pay rows set payType first, since succ2 reads it when the order reply arrives.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_size:
			toProductSize();
			break;
		case R.id.rl_address:
			toAddressList();
			break;
		case R.id.rl_add_address:
			toAddress();
			break;
		case R.id.rl_aliPay:
			payType = 1;
			canCreateOrder(payType);
			break;
		case R.id.rl_wxPay:
			payType = 3;
			canCreateOrder(payType);
			break;
		default:
			break;
		}

	}

	/**
	 * 可以创建订单
	 */
	private boolean canCreateOrder(int _payType) {
		// Checks run in order: login, then address, then product; only when all pass is
		// createOrder called, and can is true only then.
		boolean can = false;
		// A uid of 0 is taken as not logged in and sends the user to login instead of ordering.
		if (gapp.getUid() == 0) {
			gotoLogin();
		} else if (uaid == 0) {
			ToastUtil.showShort(this, "请收货地址不能为空");
		} else if (ssid == 0) {
			ToastUtil.showShort(this, "商品编号不存在，无法购买");
		} else {
			can = true;
			createOrder(gapp.getUid(), uaid, _payType, "", buyCount);
		}
		return can;
	}

	/**
	 * 
	 * @param _uid 用户id（userid）
	 * @param _uaid 收货地址id
	 * @param _payType 1支付宝，3微信
	 * @param msg 支付订单留言
	 * @param _buyCount 下单数量
	 */
	private void createOrder(int _uid, int _uaid, int _payType, String msg, int _buyCount) {
		// Posts the order with request id 2 and shows the dialog that succ2 dismisses; msg is sent
		// as "message", and canCreateOrder passes "".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("ssid", ssid + ""));
		params.add(new BasicNameValuePair("uid", _uid + ""));
		params.add(new BasicNameValuePair("uaid", _uaid + ""));
		params.add(new BasicNameValuePair("payType", _payType + ""));
		params.add(new BasicNameValuePair("message", msg));
		params.add(new BasicNameValuePair("amount", _buyCount + ""));
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1,
				URL_CREATE_ORDER, TAG, mHandler, params, 2);
		dig.show();
		mThread.start();
	}

	/**
	 * 新增地址
	 */
	private void toAddress() {
		// The add screen is told it was opened from here; its result is read under
		// REQ_CODE_PICK_ADDR.
		Intent intent = new Intent(this, AddrAddActivity.class);
		intent.putExtra("fromTag", "CommodityDetailActivity");
		startActivityForResult(intent, REQ_CODE_PICK_ADDR);
	}

	/**
	 * 取地址
	 */
	private void toAddressList() {
		// Passes the current uaid and isManageAddr false; a picked address comes back under the
		// same request code.
		Intent intent = new Intent(this, AddrListActivity.class);
		intent.putExtra("isManageAddr", false);
		intent.putExtra("uaid", uaid);
		startActivityForResult(intent, REQ_CODE_PICK_ADDR);
	}

	/**
	 * 切换颜色和尺寸
	 */
	private void toProductSize() {
		// Passes the stored product data and current count; the result may change ssid, the sku
		// shown, the price and the count.
		Intent intent = new Intent(this, ProductChooseColorSizeActivity.class);
		intent.putExtra("colors", colors);
		intent.putExtra("sizes", sizes);
		intent.putExtra("skuList", productProprityListString);
		intent.putExtra("defaultColor", defaultColor);
		intent.putExtra("defaultSize", defaultSize);
		intent.putExtra("defaultImgUrl", defaultImgUrl);
		intent.putExtra("productName", tv_commodity_name.getText().toString());
		intent.putExtra("buyCount", buyCount);
		startActivityForResult(intent, REQ_CODE_SWITCH_COLOR_SIZE);
		overridePendingTransition(R.anim.anim_color_enter,
				R.anim.anim_color_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with non-null data changes anything; canceled results are ignored.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//新增地址 、取地址
			case REQ_CODE_PICK_ADDR:
				if (data != null) {
					// A missing uaid extra resets uaid to 0, and canCreateOrder then asks for an
					// address again.
					uaid = data.getIntExtra("uaid", 0);
					tv_address_name.setText(data.getStringExtra("receiver"));
					tv_address_phone.setText(data.getStringExtra("phone"));
					tv_address.setText(data.getStringExtra("address"));
					rl_address.setVisibility(View.VISIBLE);
					rl_add_address.setVisibility(View.GONE);
				}
				break;
				//切换颜色 、尺寸
			case REQ_CODE_SWITCH_COLOR_SIZE:
				if (data != null) {
					// The chosen sku replaces ssid, so the next order is for it; a missing extra
					// sets 0 and ordering is refused.
					ssid = data.getIntExtra("ssid", 0);
					defaultColor = data.getStringExtra("color");
					defaultSize = data.getStringExtra("size");
					defaultImgUrl = data.getStringExtra("imgUrl");
					// Count defaults to 1 when absent; setting the field text also runs the text
					// watcher.
					buyCount = data.getIntExtra("buyCount", 1);
					buyCountET.setText(buyCount + "");
					tv_price.setText(data.getStringExtra("discountedPrice"));
					oldPriceTextView.setText("￥"
							+ data.getStringExtra("price"));
					tv_size.setText(defaultColor + " " + defaultSize);
					// The price changes only when the extra parses; otherwise the total is not
					// recomputed here and the old price stays.
					if (data.getStringExtra("discountedPrice") != null
							&& !data.getStringExtra("discountedPrice")
									.equals("")) {
						try {
							price = Float.parseFloat(data
									.getStringExtra("discountedPrice"));
							totalFee = price * buyCount;
							TextViewFontUtil.setNumToString(this,
									df.format(totalFee), tv_alipay_price, 12);
							TextViewFontUtil.setNumToString(this,
									df.format(totalFee), tv_wxpay_price, 12);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}

}
