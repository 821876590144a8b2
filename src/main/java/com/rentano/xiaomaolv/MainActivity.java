/*
 * Hosts the two-tab main screen and swaps a FragmentScan or a FragmentMy into
 * R.id.framelayout_main when a tab is tapped. onCreate binds the views and builds the handler,
 * then sends a version request; the handler's succ compares the returned version name with the
 * installed one and may show an update dialog. Every onResume checks the login, handles a pending
 * "payFinish" marker stored by onNewIntent, and redraws the tab held in currentIndex. currentIndex
 * is the state that carries the chosen tab across pauses and resumes.
 */
package com.rentano.xiaomaolv;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.model.VersionBean;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.MobileState;
import com.rentano.xiaomaolv.util.StringUtil;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.UpdateUtil;
import com.rentano.xiaomaolv.view.FragmentMy;
import com.rentano.xiaomaolv.view.FragmentScan;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Endpoint for the version request that checkNewApp sends.
	 */
	private static final String URL_UPDATE = Constants.API_URL + "/version";
	
	private FragmentMy fragment_my;
	private FragmentScan fragment_shoppingcart;
	
    private RelativeLayout rl_shoppingcart, rl_my;
    private ImageView img_shoppingcart, img_my;
    private TextView tv_shoppingcart,tv_my;
    
    /**
     * Both colours stay 0 until initView reads them from resources, so setFragment must not run
     * before initView.
     */
    private int tab_text_color_pressed = 0;
    private int tab_text_color_normal = 0;
    
    /**
     * Set only by onNewIntent; onResume clears it to "" after acting on "payFinish".
     */
    private String from;
    
    /**
     * 0 selects the FragmentScan tab and 1 the FragmentMy tab; any other value makes setFragment
     * store it but change nothing on screen.
     */
    private int currentIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        initView();
        // initHandler must come before checkNewApp, because the request thread is built with
        // whatever mHandler holds at that moment.
        initHandler();
        
      checkNewApp();
    }
 
    
    
    private void initHandler() {
        mHandler = new UplusHandler(this, dig) {
            @Override
            public void succ_pn(Message msg) {
            }

            @Override
            public void succ3(Message msg) {
            }
            
            @Override
            public void succ2(Message msg) {
                
            }

            @Override
            public void succ(Message msg) {
                try {
                    // The reply must be a JSON object with a "version" member. A parse error or
                    // missing field falls into the catch and is only printed, so no dialog
                    // appears.
                    JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                    if (jo.containsKey("version")) {
                        VersionBean version = JSONObject.parseObject(jo.getString("version"), VersionBean.class);
                        // The installed version is looked up by this literal package name, so it
                        // must match the application id.
                        String current_version = MobileState.getAppVersionName(MainActivity.this, "com.rentano.xiaomaolv");
                        // The dialog appears only when UpdateUtil.hasNewApp judges the server's
                        // version name newer than the installed one.
                        if (UpdateUtil.hasNewApp(version.getVersionName(), current_version)) {
                            UpdateUtil.showNoticeDialog(MainActivity.this, version.getUpdateContent(), version.getUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void relogin(Message msg) {
            }

            @Override
            public void otherBis(Message msg) {
            }
        };
    }

    private void checkNewApp() {
    	// The request body has a single entry naming the app.
    	Map<String, String> map = new HashMap<String, String>();
        map.put("appName", "xiaomaolv");
        // mHandler is handed to the thread, which is why initHandler runs first in onCreate.
        SubmitRequestThread mThread = new SubmitRequestThread(MainActivity.this, 2, URL_UPDATE, TAG, mHandler, map, 1);
        mThread.start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // If isLogin opens the login page, onResume still goes on to draw the current tab.
        isLogin();
        
        // Recreates the scan fragment only if the field is null; initView already made one, so
        // usually nothing happens here.
        if (fragment_shoppingcart == null) {
            fragment_shoppingcart = new FragmentScan();
        }
        
        // Returning after a payment moves to tab 1 and opens the order list on top, with state
        // extra 1. currentIndex is set before setFragment so the second tab is drawn behind it.
        if (from != null && from.equals("payFinish")) {
            // Cleared so the next resume, for example on coming back from OrderListActivity, does
            // not open the order list a second time.
            from = "";
            currentIndex = 1;
            Intent intent = new Intent(MainActivity.this, OrderListActivity.class);
            intent.putExtra("state", 1);
            startActivity(intent);
        }
        LogUtil.i(TAG, "currentIndex=" + currentIndex);
        // Runs on every resume, so the container's fragment is replaced again even when the tab
        // did not change.
        setFragment(currentIndex);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        
        from = intent.getStringExtra("from");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        System.gc();
    }
    
    /**
     * 判断用户的登录状态，如果rid为空则跳到登录页面
     */
    private void isLogin() {
        if (gapp == null)
            gapp = (GlobalApplication) getApplication();
        // An empty rid, as judged by StringUtil.isNull, sends the user to the login page.
        if (StringUtil.isNull(gapp.getRid())) {
            gotoLogin();
        }
    }
    
    /**
     * 设置fragment
     * @param index fragmnet的下标
     */
    private void setFragment(int index) {
    	// The index is stored before the branches, so it is kept even when it matches neither tab.
    	currentIndex = index;
        FragmentManager fm = getFragmentManager();
        // Each call starts a new transaction; replace removes whatever fragment the container
        // holds before adding the chosen one.
        FragmentTransaction transaction = fm.beginTransaction();
        if (index == 0) {
            img_shoppingcart.setBackgroundResource(R.drawable.ic_shoppingcart_select);
            tv_shoppingcart.setTextColor(tab_text_color_pressed);
            
            img_my.setBackgroundResource(R.drawable.ic_my_normal);
            tv_my.setTextColor(tab_text_color_normal);
            
            transaction.replace(R.id.framelayout_main, fragment_shoppingcart);
            // Callers are onResume and tab clicks, both before the state is saved, which
            // FragmentTransaction.commit needs in order not to throw IllegalStateException.
            transaction.commit();
            LogUtil.i("MainActivity", "fragment_shoppingcart:" + fragment_shoppingcart);
			LogUtil.i("MainActivity", "fragment_my:" + fragment_my);

        } else if (index == 1) {
            img_shoppingcart.setBackgroundResource(R.drawable.ic_shoppingcart_normal);
            tv_shoppingcart.setTextColor(tab_text_color_normal);
           
            img_my.setBackgroundResource(R.drawable.ic_my_select);
            tv_my.setTextColor(tab_text_color_pressed);
            
            transaction.replace(R.id.framelayout_main, fragment_my);
            transaction.commit();
            LogUtil.i("MainActivity", "fragment_shoppingcart:" + fragment_shoppingcart);
			LogUtil.i("MainActivity", "fragment_my:" + fragment_my);
        }
    }

    private void initView() {
        // Both fragments are made once here and reused by every later setFragment call.
        fragment_my = new FragmentMy();
        fragment_shoppingcart = new FragmentScan();
        
        rl_shoppingcart = (RelativeLayout) findViewById(R.id.rl_shoppingcart);
        rl_my = (RelativeLayout) findViewById(R.id.rl_my);
        
		
        img_shoppingcart = (ImageView) findViewById(R.id.img_shoppingcart);
        img_my = (ImageView) findViewById(R.id.img_my);
        
        tv_shoppingcart = (TextView) findViewById(R.id.tv_shoppingcart);
        tv_my = (TextView) findViewById(R.id.tv_my);
        
        rl_shoppingcart.setOnClickListener(this);
        rl_my.setOnClickListener(this);
        
        tab_text_color_pressed = getResources().getColor(R.color.orange_txt);
        tab_text_color_normal = getResources().getColor(R.color.dis_ticket_gray_color);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Tapping the first tab's layout shows index 0 and tapping the second shows index 1.
        switch (v.getId()) {
        case R.id.rl_shoppingcart:
            setFragment(0);
            break;
        case R.id.rl_my:
            setFragment(1);
            break;
        default:
            break;
        }
    }
   
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
    } 
    
    @Override
    protected void onDestroy() { 
    	super.onDestroy(); 
    	LogUtil.i("MainActivity", "MainActivity被回收啦，被回收啦");
    } 
}
