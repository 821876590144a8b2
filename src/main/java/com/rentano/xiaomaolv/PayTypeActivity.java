/*
 * Lets the user pay for an order with Alipay or WeChat Pay. Tapping a method stores its code in
 * payType and requests that order's payment parameters from the server. The handler's succ
 * callback then either stops (expired or already paid) or passes paramString to the matching SDK.
 * An Alipay result with status 9000 is reported back through payFinish, and succ3 opens the
 * completion page once that report succeeds.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rentano.xiaomaolv.model.ReqBean;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_pay_alipay;
	private RelativeLayout rl_pay_weixinpay;
	private TextView tv_fee;
	private String oid;
	private String totalFee;
	/**
	 * Payment method code: 1 means Alipay and 3 means WeChat Pay, set by onClick and read again in
	 * succ to pick the SDK.
	 */
	private int payType = 1;
	/**
	 * Filled by succ from the server reply and read later by alipay or weixinpay, so it holds the
	 * most recently fetched parameters.
	 */
	private String paramString;
	/**
	 * Kept between calls; weixinpay only replaces it when paramString is non-empty.
	 */
	PayReq req;
	private String resultStatus;
	private String memo;
	private String resultString;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	

	private static final String URL_PAY_PARAM = Constants.API_URL + "/order/init/param";
	private static final String URL_PAY_FINISH = Constants.API_URL + "/pay/finished";
	private String deadLineTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);
		initActivityTitle("支付");
		// Both extras come from the launching Intent; totalFee is only displayed, while oid is
		// sent with every request.
		oid = getIntent().getStringExtra("oid");
		totalFee = getIntent().getStringExtra("totalFee");
		findView();
		initHandler();
		
	}
	
	private void initHandler() {
		mHandler = new UplusHandler(PayTypeActivity.this, null){

			@Override
			public void relogin(Message msg) {}

			@Override
			public void succ_pn(Message msg) {}

			@Override
			public void succ3(Message msg) {//支付结果上报成功后跳转到支付完成页
				toPayFinish();
				new WriteLog2Queue(PayTypeActivity.this, gapp.getUid(), URL_PAY_FINISH.replace(Constants.API_URL, ""), msg.arg2
						, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ2(Message msg) {
				Log.i(TAG, msg.obj.toString());
				// 解析支付宝返回的 resultStatus={..};memo={..};result={..}
				String[] objList = msg.obj.toString().split(";");
				// For "resultStatus={9000};memo={};result={x}", the first piece splits on "=" to
				// give "{9000}", and removing the braces leaves "9000".
				String obj0 = objList[0].split("=")[1].replace("{", "").replace("}", "");
				String obj1 = objList[1].split("=")[1].replace("{", "").replace("}", "");
				// substring(7) drops the seven-character "result=" prefix instead of splitting on
				// "=", so any "=" inside the result text is kept.
				String obj2 = objList[2].substring(7).replace("{", "").replace("}", "");
				resultStatus = obj0;
				memo = obj1;
				resultString = obj2;
				Log.i(TAG, "obj0 = " + obj0);
				Log.i(TAG, "obj1 = " + obj1);
				Log.i(TAG, "obj2 = " + obj2);
				// Only status 9000 triggers the server report, so no other status reaches succ3 or
				// the completion page from this path.
				if(resultStatus.equals("9000")){//支付成功的时候才调用
					payFinish();
				}
				
			}

			@Override
			public void succ(Message msg) {
				// Closes the progress dialog if it is showing before the reply is handled, even
				// when parsing fails.
				if(dig.isShowing()) dig.dismiss();
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					Log.i(TAG, "msg.obj = " + msg.obj.toString());
					// Status 102 means the order has expired, so the screen closes; 1000 skips
					// payment and goes straight to the completion page.
					if(jo.getString("status").equals("102")){
						ToastUtil.showShort(PayTypeActivity.this, "订单已过期，无法进行支付，请重新下单");
						finish();
						return;
					}
					if(jo.getString("status").equals("1000")){
						toPayFinish();
						return;
					}
					paramString = jo.getString("paramString");
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					// 回答不全：不拿空的或上一次的参数去支付
					ToastUtil.showLong(PayTypeActivity.this, "支付出错");
					return;
				}
				// payType has not changed since the click, so the branch matches the button that
				// started the request.
				if(payType == 1){
					alipay();
				}else if(payType == 3){
					LogUtil.i(TAG, "weixin paramString = " + paramString);
					weixinpay();
					
				}
				new WriteLog2Queue(PayTypeActivity.this, gapp.getUid(), URL_PAY_PARAM.replace(Constants.API_URL, ""), msg.arg2
						, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void otherBis(Message msg) {
				
			}

		};
		
	}

	private void findView() {
		rl_pay_alipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
		rl_pay_weixinpay = (RelativeLayout) findViewById(R.id.rl_pay_weixinpay);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		
		rl_pay_alipay.setOnClickListener(this);
		rl_pay_weixinpay.setOnClickListener(this);
		tv_fee.setText("需支付：￥" + totalFee + "元");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pay_alipay://支付宝支付
			// Set before getOrderInfo because the request sends payType and succ reads it back.
			payType = 1;
			getOrderInfo();
			break;
		case R.id.rl_pay_weixinpay://微信支付
			payType = 3;
			getOrderInfo();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 获取支付参数
	 */
	private void getOrderInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null rid is sent as an empty string rather than left out.
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("payType", payType + ""));
		SubmitRequestThread mThread = new SubmitRequestThread(PayTypeActivity.this
				, 1, URL_PAY_PARAM, TAG, mHandler, params,1);
		mThread.start();
	}
	
	
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	protected void alipay() {
		// The Alipay call runs on a worker thread, and its raw result string reaches mHandler as
		// message 900.
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayTypeActivity.this);
				// 调用支付接口
				String result = alipay.pay(paramString);
				
				Message msg = new Message();
				msg.what = 900;
				msg.obj = result;
				PayTypeActivity.this.mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	protected void toPayFinish(){
		Intent intent = new Intent(this, PayFinishActivity.class);
		startActivity(intent);
	}
	
	protected void payFinish(){
		// Returns the Alipay fields parsed in succ2, unchanged, together with oid.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("resultStatus", resultStatus));
		params.add(new BasicNameValuePair("result", resultString));
		params.add(new BasicNameValuePair("memo", memo));
		SubmitRequestThread mThread = new SubmitRequestThread(PayTypeActivity.this
				, 1, URL_PAY_FINISH, TAG, mHandler, params, 3);
		mThread.start();
	}
	
	protected void weixinpay() {
		// If paramString is null or empty, req keeps its earlier value, and the null check below
		// stops only when no request was ever built.
		if(paramString != null && !paramString.equals("")){
			ReqBean reqBean = JSON.parseObject(paramString, ReqBean.class);
			req = new PayReq();
			req.appId = "YOUR_WEIXIN_APP_ID";
			req.partnerId = reqBean.getPartnerid();
			req.prepayId = reqBean.getPrepayid();
			// The WeChat SDK expects this fixed package value for app payments.
			req.packageValue = "Sign=WXPay";
			req.nonceStr	= reqBean.getNoncestr();
			req.timeStamp = reqBean.getTimestamp();
			req.sign = reqBean.getSign();
			
		}
		if(req == null){
			ToastUtil.showLong(PayTypeActivity.this, "支付出错");
			return;
		}
		LogUtil.i(TAG, "req.sign = " + req.sign);
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
		// A false result means the SDK did not send the request to WeChat, so the user is shown an
		// error.
		Boolean pay = msgApi.sendReq(req);
		if(!pay)	
			ToastUtil.showLong(PayTypeActivity.this, "支付出错");
		LogUtil.i(TAG, "msgApi.sendReq(req) = " + pay);
	}
}
