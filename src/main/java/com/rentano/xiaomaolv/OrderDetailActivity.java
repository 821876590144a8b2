/*
 * Shows one order item, picked by the "opdid" extra, and offers the actions that the "status"
 * extra allows: pay, cancel, confirm receipt or apply for a refund. onCreate reads the extras,
 * binds the views and picks the visible buttons, sets up the shared ImageLoader, builds the
 * handler and then requests the detail. The handler's succ fills the views from the returned
 * order, succ2 shows a toast chosen by status and closes the screen, and succ3 opens
 * PayTypeActivity with the pay-page order. status, opdid and message are shared by the click
 * handlers and the request builders.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rentano.xiaomaolv.model.OrderBean;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;
import com.rentano.xiaomaolv.view.DialogBackProduct;
import com.rentano.xiaomaolv.view.DialogCallUs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OrderDetailActivity";
    // 订单跳转支付接口
    private final static String URL_ORDER_PAYPAGE = Constants.API_URL + "/order/to/paypage";
    // 订单详情接口
    private final static String URL_ORDER_DETAIL = Constants.API_URL + "/me/order/detail";
    // 订单取消接口
    private final static String URL_CANCEL_ORDER = Constants.API_URL + "/me/order/cancel";
    // 订单收货接口
    private final static String URL_RECEIVE_ORDER = Constants.API_URL + "/me/order/receive";
    // 订单退货接口
    private final static String URL_REFUND_ORDER = Constants.API_URL + "/me/order/refund";

    private TextView shopNameTV;
    private TextView statusTV;
    private ImageView shopIV;
    private TextView productInfoTV;
    private TextView priceTV;
    private TextView buyCountTV;
    private TextView colorSizeTV;
    private TextView totalFeeTV;
    private TextView nameTelTV;
    private TextView addrTV;
    private LinearLayout actionLL;
    private Button actionBtn1;
    private Button actionBtn2;

    /**
     * Built in configImageLoader and passed to every displayImage call in setData.
     */
    public DisplayImageOptions options;
    public ImageLoader imageLoader = null;

    /**
     * 订单
     * 
     */
    private OrderBean order;

    // 0:待付款；1:待收货；2:可申请退款；3:退款详情
    private int status = 0;
    /**
     * The "" start value is overwritten in onCreate by getStringExtra, which yields null when the
     * extra is absent.
     */
    private String opdid = "";

    /**
     * Filled from the refund dialog just before refund() sends it.
     */
    private String message = "";

    /**
     * Both dialogs are rebuilt each time their button is tapped.
     */
    private DialogBackProduct dig_back_product = null;
    private DialogCallUs dig_cancel_product = null;

    /**
     * 产品订单
     */
    private OrderBean productOrder;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // With no "status" extra the default 0 is kept, so the screen offers payment and
        // cancellation.
        status = getIntent().getIntExtra("status", status);
        this.opdid = getIntent().getStringExtra("opdid");
        // findView must follow the status read, since it chooses the buttons by status. It also
        // assigns loadingIncludeView, which initHandler and initData use afterwards.
        findView();

        this.configImageLoader();
        initHandler();

        if (this.status == 3) {
            initActivityTitle("退款详情");
        } else {
            initActivityTitle("订单详情");
        }
        initData();
    }

    private void initData() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The uid is concatenated with "" to make the string value the pair needs.
        params.add(new BasicNameValuePair("uid", gapp.getUid() + ""));
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        params.add(new BasicNameValuePair("opdid", opdid));

        SubmitRequestThread mThread = new SubmitRequestThread(OrderDetailActivity.this, 1, URL_ORDER_DETAIL, TAG,
                mHandler, params, 1);
        // Shows the loading view that findView located, while the detail request runs.
        mThread.showLoadingAnimPage(loadingIncludeView);
        mThread.start();
    }

    private void configImageLoader() {
        this.imageLoader = ImageLoader.getInstance();
        // One placeholder covers loading, an empty URI and a failure. ARGB_8888 keeps 4 bytes a
        // pixel, so a decoded 1000x1000 image takes 4,000,000 bytes. IN_SAMPLE_POWER_OF_2 shrinks
        // by factors of 2 while decoding.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_listview_def)
                .showImageForEmptyUri(R.drawable.img_listview_def)
                .showImageOnFail(R.drawable.img_listview_def).cacheInMemory(true)
                .cacheOnDisc(true).delayBeforeLoading(10)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // Load threads run at priority NORM_PRIORITY - 2, which is 5 - 2 = 3, below normal. LIFO
        // order serves the most recently queued image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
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

    private void initHandler() {
        mHandler = new UplusHandler(this, dig, loadingIncludeView) {
            @Override
            public void succ_pn(Message msg) {
            }

            @Override
            public void succ3(Message msg) {
                // A reply without obj is ignored and nothing is opened.
                if (msg.obj != null){
                    try {
                        JSONObject jObject = JSONObject.parseObject(msg.obj.toString());
                        if (jObject.containsKey("order")) {
                            // The "order" object is turned back into text and parsed again, this
                            // time into an OrderBean.
                            productOrder  = JSONObject.parseObject(jObject.getJSONObject("order").toString(), OrderBean.class);
                            Log.i(TAG, jObject.getJSONObject("order").toString());
                            
                            toPayPage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure shows the same payment-failed toast.
                        ToastUtil.showShort(OrderDetailActivity.this, "支付失败，请稍后再试");
                    }
                }
            }

           

            @Override
            public void succ2(Message msg) {
                // The status at reply time picks the toast. For 3, or any other value, nothing is
                // shown and the screen stays open.
                if (status == 0) {
                    ToastUtil.showShort(OrderDetailActivity.this, "取消订单成功");
                    finish();
                } else if (status == 1) {
                    ToastUtil.showShort(OrderDetailActivity.this, "确认收货成功");
                    finish();
                } else if (status == 2) {
                    ToastUtil.showShort(OrderDetailActivity.this, "申请退款成功");
                    finish();
                }
            }

            @Override
            public void succ(Message msg) {
                if (msg.obj != null) {
                    try {
                        JSONObject jObject = JSONObject.parseObject(msg.obj.toString());
                        if (jObject.containsKey("order")) {
                            order = JSONObject
                                    .parseObject(jObject.getJSONObject("order").toString(), OrderBean.class);

                            // If parsing gives null, the views keep their layout contents.
                            if (order != null) {
                                setData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing failed, and is skipped only when obj is null.
                    // Removing API_URL leaves the relative path, for example "/me/order/detail".
                    // msg.arg2 is passed once as it is and once as the current time minus it.
                    new WriteLog2Queue(OrderDetailActivity.this, gapp.getUid(), URL_ORDER_DETAIL.replace(
                            Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
                }
            }

            @Override
            public void otherBis(Message msg) {

            }

            @Override
            public void relogin(Message msg) {

            }
        };
    }

    
    protected void toPayPage() {
        // 跳转到支付页面
        Intent intent = new Intent(OrderDetailActivity.this, PayTypeActivity.class);
        // The pay page receives the order id and the total fee, which is concatenated with "" to
        // make a string.
        intent.putExtra("oid", productOrder.getOid());
        intent.putExtra("totalFee", productOrder.getTotalFee() + "");
        startActivity(intent);
    }
    
    protected void setData() {
        this.shopNameTV.setText(order.getSellerName());
        this.statusTV.setText(order.getStatusDesc());

        this.productInfoTV.setText(order.getName());

        // Price shows with a yen sign, for example "￥" + 25 gives "￥25". The total line below
        // shows the discounted fee.
        this.priceTV.setText("￥" + order.getPrice());
        this.buyCountTV.setText("x" + order.getAmount());
        // Colour and size, and below them receiver and phone, are separated by three spaces.
        this.colorSizeTV.setText(order.getColor() + "   " + order.getSize());
        this.totalFeeTV.setText("实付：" + order.getDiscountedFee() + "元");

        this.nameTelTV.setText(order.getReceiver() + "   " + order.getPhone());
        this.addrTV.setText(order.getDetailAddr());

        String imgUrl = order.getImgUrl();
        // A null or empty URL goes straight to displayImage with "", which shows the empty-URI
        // placeholder set in configImageLoader.
        if (imgUrl != null && !imgUrl.equals("")) {
            try {
                this.imageLoader.displayImage(imgUrl, this.shopIV, options);
            } catch (Exception e) {
                // If displayImage throws, the image falls back to the same placeholder.
                this.imageLoader.displayImage("", this.shopIV, options);
            }
        } else {
            this.imageLoader.displayImage("", this.shopIV, options);
        }
    }

    private void findView() {
        shopNameTV = (TextView) findViewById(R.id.shopNameTV);
        statusTV = (TextView) findViewById(R.id.statusTV);
        shopIV = (ImageView) findViewById(R.id.shopIV);
        productInfoTV = (TextView) findViewById(R.id.productInfoTV);
        priceTV = (TextView) findViewById(R.id.priceTV);
        buyCountTV = (TextView) findViewById(R.id.buyCountTV);
        colorSizeTV = (TextView) findViewById(R.id.colorSizeTV);
        totalFeeTV = (TextView) findViewById(R.id.totalFeeTV);
        nameTelTV = (TextView) findViewById(R.id.nameTelTV);
        addrTV = (TextView) findViewById(R.id.addrTV);
        actionLL = (LinearLayout) findViewById(R.id.actionLL);
        actionBtn1 = (Button) findViewById(R.id.actionBtn1);
        actionBtn2 = (Button) findViewById(R.id.actionBtn2);

        actionBtn1.setOnClickListener(this);
        actionBtn2.setOnClickListener(this);

        // The bar is shown first and hidden only for status 3. Any status outside 0 to 3 leaves
        // both buttons as the layout declares them.
        actionLL.setVisibility(View.VISIBLE);
        if (status == 0) {
            // 待付款，支付显示，取消显示
            actionBtn1.setVisibility(View.VISIBLE);
            actionBtn2.setVisibility(View.VISIBLE);
            actionBtn1.setText("付款");
            actionBtn2.setText("取消订单");
        } else if (status == 1) {
            // 待收货，确认收货显示，申请退款不显示
            actionBtn1.setVisibility(View.VISIBLE);
            actionBtn2.setVisibility(View.GONE);
            actionBtn1.setText("确认收货");
        } else if (status == 2) {
            // 确认收货不显示，申请退款显示
            actionBtn1.setVisibility(View.GONE);
            actionBtn2.setVisibility(View.VISIBLE);
            actionBtn2.setText("申请退款");
        } else if (status == 3) {
            actionLL.setVisibility(View.GONE);
            actionBtn1.setVisibility(View.GONE);
            actionBtn2.setVisibility(View.GONE);
        }

        // Must be assigned here, before initHandler passes loadingIncludeView to the handler and
        // initData shows it.
        loadingIncludeView = (RelativeLayout) findViewById(R.id.loadingIn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Button 1 acts only for status 0 and 1, and button 2 only for 0 and 2, matching the
        // visibility chosen in findView.
        case R.id.actionBtn1:
            if (status == 0) {
                // 支付
                pay();
            } else if (status == 1) {
                // 确认收货
                confirmProduct();
            }
            break;
        case R.id.actionBtn2:
            if (status == 0) {
                // 取消订单
                cancelProduct();
            } else if (status == 2) {
                // 申请退款
                backProduct();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 取消支付
     * 
     */
    private void cancelProduct() {

        // Only the positive button sends the cancel request; the negative one dismisses the
        // dialog.
        dig_cancel_product = new DialogCallUs(this);
        dig_cancel_product.setShowPropertys("取消订单", "您确定取消支付吗？", "确定", "取消");
        dig_cancel_product.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        dig_cancel_product.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dig_cancel_product.dismiss();
            }
        });
        dig_cancel_product.show();
    }

    /**
     * 申请退款/退货
     * 
     */
    private void backProduct() {

        dig_back_product = new DialogBackProduct(this);
        dig_back_product.setShowPropertys("确定要退货吗？", "确定", "取消");
        dig_back_product.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The refund reason is read before refund() so that it goes into the request.
                message = dig_back_product.getMessage();
                // 申请退款
                refund();
            }
        });
        dig_back_product.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dig_back_product.dismiss();
            }
        });
        dig_back_product.show();
    }

    /**
     * 申请退款
     * 
     */
    protected void refund() {
        // A refund sends rid, uid, opdid and the reason typed in the dialog.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        params.add(new BasicNameValuePair("uid", gapp.getUid() + ""));
        params.add(new BasicNameValuePair("opdid", this.opdid));
        params.add(new BasicNameValuePair("message", this.message));

        SubmitRequestThread mThread = new SubmitRequestThread(OrderDetailActivity.this, 1, URL_REFUND_ORDER, TAG,
                mHandler, params, 2);
        mThread.start();
    }

    /**
     * 取消订单
     * 
     */
    private void cancelOrder() {
        // A cancellation sends only rid and opdid, without uid.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        params.add(new BasicNameValuePair("opdid", this.opdid));

        SubmitRequestThread mThread = new SubmitRequestThread(OrderDetailActivity.this, 1, URL_CANCEL_ORDER, TAG,
                mHandler, params, 2);
        mThread.start();
    }

    /**
     * 确认收货
     * 
     */
    private void confirmProduct() {
        // Confirming receipt sends rid, uid and opdid.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        params.add(new BasicNameValuePair("uid", gapp.getUid() + ""));
        params.add(new BasicNameValuePair("opdid", this.opdid));

        SubmitRequestThread mThread = new SubmitRequestThread(OrderDetailActivity.this, 1, URL_RECEIVE_ORDER, TAG,
                mHandler, params, 2);
        mThread.start();
    }

    /**
     * 请求支付页面数据
     */
    private void pay() {
    	
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        // The key is the plural "opdids", but it carries this screen's single opdid.
        params.add(new BasicNameValuePair("opdids", this.opdid));

        // The final argument is 3 here, while the detail request uses 1 and the cancel, receive
        // and refund requests use 2.
        SubmitRequestThread mThread = new SubmitRequestThread(OrderDetailActivity.this, 1, URL_ORDER_PAYPAGE, TAG,
                mHandler, params, 3);
        mThread.start();
    }
}
