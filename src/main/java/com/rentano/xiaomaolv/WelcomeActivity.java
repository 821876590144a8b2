/*
 * Startup screen that prepares local data and then opens MainActivity after about two seconds. It
 * opens and closes a DaoSQL helper for config.db at version 2. When the installed version code
 * exceeds the one stored under "oldVersionCode_sqliteDb" in "baseInfo", it copies the raw
 * arrivehome database into the app's database path on a background thread. needCopyCityDB records
 * the new version before the copy. A failed copy removes that key so the next launch copies again.
 * The back key is swallowed throughout.
 */
package com.rentano.xiaomaolv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.rentano.xiaomaolv.sqlite.DaoSQL;
import com.rentano.xiaomaolv.util.FileUtils;
import com.rentano.xiaomaolv.util.HttpUtil;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.MobileState;

import java.io.InputStream;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
	private static final int NET_WORK_COLSED = 1001; // 网络没有打开，设置网络消息
	private boolean showFunGuide = false; // 是否显示功能介绍页面

	private int dbResID = R.raw.arrivehome; // 城市数据库资源文件id
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NET_WORK_COLSED:
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 置脏config数据库
		initConfigDB("config.db", 2);
		// 判断是否要从raw目录copy一份默认数据库
		if (needCopyCityDB()) {
			// 开始copy数据库
			copyCityDb();
		}
		// 判断网络是否打开
		if (HttpUtil.isOpenNetwork(WelcomeActivity.this)) {
			gotoMainPage();
		} else {
			// Both branches reach MainActivity after 2000 ms. This branch goes through the
			// main-thread handler instead of a sleeping thread.
			mHandler.sendEmptyMessageDelayed(NET_WORK_COLSED, 2000);
		}

	}

	/**
	 * 从数据库文件中copy出一份存入指定目录
	 */
	private void copyCityDb() {
		LogUtil.i(TAG, "arrivehomd.db copy begin");
		new Thread() {
			@Override
			public void run() {
				String FILE_PATH_CITY_BD = getDatabasePath("arrivehome.db").getPath(); // 应用自己的数据库目录，DaoSQL打开的就是它
				try {
					// 删除数据库
					if (FileUtils.isFileExist(FILE_PATH_CITY_BD)) {
						// The existing file is deleted first so the copy fully replaces it.
						FileUtils.deleteFile(FILE_PATH_CITY_BD);
					}
					InputStream is = getResources().openRawResource(dbResID);
					FileUtils.writeFile(FILE_PATH_CITY_BD, is);
					LogUtil.i(TAG, "arrivehomd.db copy succ");

				} catch (Exception e) {
					// With the key removed, getInt returns its default 0, which is below any
					// positive version code, so needCopyCityDB returns true on the next launch.
					e.printStackTrace();
					// 复制失败：下次启动再复制
					getSharedPreferences("baseInfo", Context.MODE_PRIVATE).edit()
							.remove("oldVersionCode_sqliteDb").commit();
				}
			}

		}.start();

	}

	/**
	 * 是否显示功能介绍页面
	 * 
	 * @return
	 */
	private boolean isShowFunctionGuide() {
		SharedPreferences sp = getSharedPreferences("baseInfo", Context.MODE_PRIVATE);
		int oldVersionCode = sp.getInt("oldVersionCode", 0);
		int curVersionCode = MobileState.getAppVersionCode(WelcomeActivity.this, "com.rentano.xiaomaolv");
		if (oldVersionCode < curVersionCode) {
			return false;
		}
		return false;
	}

	/**
	 * 是否需要copy一份城市数据库
	 * 
	 * @return
	 */
	private boolean needCopyCityDB() {
		SharedPreferences sp = getSharedPreferences("baseInfo", Context.MODE_PRIVATE);
		int oldVersionCode = sp.getInt("oldVersionCode_sqliteDb", 0);
		int curVersionCode = MobileState.getAppVersionCode(WelcomeActivity.this, "com.rentano.xiaomaolv");
		// Take a stored 0 (no key) and a current 5: it writes 5 and returns true. On the next
		// launch 5<5 is false, so no copy happens.
		if (oldVersionCode < curVersionCode) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("oldVersionCode_sqliteDb", curVersionCode);
			editor.commit();
			return true;
		}
		return false;
	}

	/**
	 * 跳转到主页
	 */
	private void gotoMainPage() {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Sleeping on this worker thread keeps the splash visible without blocking the
					// UI thread. An interrupt just ends the wait early.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The flag is set to false just before the test, so this path opens MainActivity.
				showFunGuide = false;
				if (!showFunGuide) {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, FunctionGuideActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		t.start();
	}

	/**
	 * 初始置脏数据库
	 * 
	 */
	public void initConfigDB(String _dbName, int _dbVersion) {
		// The helper is constructed with the given name and version and closed right away.
		DaoSQL dbhelper = new DaoSQL(WelcomeActivity.this, _dbName, _dbVersion);
		dbhelper.closeDataBase();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the user cannot leave the splash that way. Other keys
		// get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
