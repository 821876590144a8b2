/*
 * Renders one order row: seller, product, price, quantity, color and size, the paid total, an
 * image loaded through Universal Image Loader, and a status line with an optional action button.
 * Taps on the middle area and on the first button post OrderListActivity message codes to the
 * handler. Each carries the row position that onUpdateViews stores in mCurrentPosition.
 */
package com.rentano.xiaomaolv.adapter;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinor.adapter.AdapterItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentano.xiaomaolv.OrderListActivity;
import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.UplusHandler;
import com.rentano.xiaomaolv.model.OrderBean;

/**
 * 订单列表item
 */
public class OrderListItem implements AdapterItem<OrderBean> {
	private TextView shopNameTV,productInfoTV,priceTV,buyCountTV,statusTV,discountedTV,colorSizeTV;
	private ImageView shopIV;
	private UplusHandler mHandler;
	private Button actionBtn1,actionBtn2;
	/**
	 * Both are supplied by the constructor and used for every image request in onUpdateViews.
	 */
	public ImageLoader imageLoader = null;
	public DisplayImageOptions options;
	private RelativeLayout middleRl;
	/**
	 * Stays -1 until the first bind.
	 */
	private int mCurrentPosition = -1 ;
	
	public OrderListItem(UplusHandler _mHandler,ImageLoader _imageLoader,DisplayImageOptions _options){
		mHandler = _mHandler;
		imageLoader = _imageLoader;
		options = _options;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.list_item_order;
	}

	@Override
	public void onBindViews(View root) {
		shopNameTV = (TextView) root.findViewById(R.id.shopNameTV);
		actionBtn1 = (Button) root.findViewById(R.id.actionBtn1);
		actionBtn2 = (Button) root.findViewById(R.id.actionBtn2);
		statusTV = (TextView) root.findViewById(R.id.statusTV);
		shopIV = (ImageView) root.findViewById(R.id.shopIV);
		productInfoTV = (TextView) root.findViewById(R.id.productInfoTV);
		priceTV = (TextView) root.findViewById(R.id.priceTV);
		buyCountTV = (TextView) root.findViewById(R.id.buyCountTV);
		colorSizeTV = (TextView) root.findViewById(R.id.colorSizeTV);
		// This field is bound to the totalFeeTV id and shows the discounted fee.
		discountedTV = (TextView) root.findViewById(R.id.totalFeeTV);
		middleRl = (RelativeLayout) root.findViewById(R.id.middleRl);
	}

	@Override
	public void onSetViews() {
		middleRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = OrderListActivity.MSG_WHAT_ORDER;
				msg.arg1 = mCurrentPosition ;
				mHandler.sendMessage(msg);
			}
		});
		// Posts MSG_WHAT_PAY for both status 0 and status 1, so the handler must tell payment from
		// receipt confirmation by the order at that position.
		actionBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = OrderListActivity.MSG_WHAT_PAY;
				msg.arg1 = mCurrentPosition ;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onUpdateViews(OrderBean bean, int position) {
		
		// Stored first, so the listeners point at this row even if a later step, such as parsing
		// the status, throws.
		mCurrentPosition = position ;
		
		shopNameTV.setText(bean.getSellerName());
		
		productInfoTV.setText(bean.getName());
		// For example, price "12.5" shows as "￥12.5" and amount 2 shows as "x2". The paid line
		// wraps the fee in "实付：" and "元".
		priceTV.setText("￥"+bean.getPrice());
		buyCountTV.setText("x"+bean.getAmount());
		
		colorSizeTV.setText(bean.getColor()+"   "+bean.getSize());
		discountedTV.setText("实付："+bean.getDiscountedFee()+"元");
		
		String imgUrl = bean.getImgUrl();
		
		// A null or empty URL, and any URL whose request throws, is still passed to the loader as
		// an empty string.
		if(imgUrl==null || imgUrl.equals("")){
			imageLoader.displayImage("", shopIV, options);
		}else{
			try{
				imageLoader.displayImage(imgUrl, shopIV, options);
			}catch(Exception e){
				imageLoader.displayImage("", shopIV, options);
			}
		}
		
		// The status string is parsed in every branch, and non-numeric text throws
		// NumberFormatException. Status 0 labels the button for payment, 1 labels it for
		// confirming receipt, and 2 and 3 hide it. Any other value leaves the status text and
		// button as the previous bind of this view set them.
		if(Integer.parseInt(bean.getStatus()) == 0){
			statusTV.setText(bean.getStatusDesc());
			actionBtn1.setVisibility(View.VISIBLE);
			actionBtn1.setText("付款");
		}else if(Integer.parseInt(bean.getStatus()) == 1){
			statusTV.setText(bean.getStatusDesc());
			actionBtn1.setVisibility(View.VISIBLE);
			actionBtn1.setText("确认收货");
		}else if(Integer.parseInt(bean.getStatus()) == 2){
			statusTV.setText(bean.getStatusDesc());
			actionBtn1.setVisibility(View.GONE);
		}else if(Integer.parseInt(bean.getStatus()) == 3){
			statusTV.setText(bean.getStatusDesc());
			actionBtn1.setVisibility(View.GONE);
		}
		
		
	}

}
