/*
 * Settings screen for showing and clearing cache size, opening the about page, checking for an
 * update and logging out. Network calls go through SubmitRequestThread and return on one
 * UplusHandler. Cache clearing runs on a plain thread and posts message 900 to that handler. On a
 * logout reply, succ and otherBis both reset rid and uid in GlobalApplication and blank the saved
 * user before logging the call and closing.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rentano.xiaomaolv.model.UserBean;
import com.rentano.xiaomaolv.model.VersionBean;
import com.rentano.xiaomaolv.util.MobileState;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.UpdateUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;
import com.rentano.xiaomaolv.view.DialogCallUs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String URL_LOGIN_OUT = Constants.API_URL
			+ "/login/out";
	/**
	 * The cache-size label is set once in onCreate and reset to "0.0M" in succ2.
	 */
	RelativeLayout RL_clear_cache, RL_about_us;
	private Button btn_logout;
	private String version_info;
	private int retry = 0;
	private UplusHandler mHandler = null;
	private DialogCallUs callUsDig = null;
	RelativeLayout updateRl;
	private TextView versionInfoTV = null, cacheSizeTV = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		gapp = (GlobalApplication) getApplication();
		initView();

		initActivityTitle("设置");
		initHandler();
		// version_info is passed to the about page, e.g. app name + "1.2" + "_beta"; the label
		// shows only "1.2_beta".
		version_info = getResources().getString(R.string.app_name)
				+ MobileState.getAppVersionName(this, "com.rentano.xiaomaolv")
				+ "_beta";
		versionInfoTV.setText(MobileState.getAppVersionName(this,
				"com.rentano.xiaomaolv") + "_" + "beta");

		DecimalFormat df = new DecimalFormat("0.0");
		// Example: 2,500,000 bytes across both folders gives 2.5, shown as "2.5M".
		cacheSizeTV.setText(df.format(getSdcarMemoerySize()) + "M");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 缓存目录与图片缓存目录的总大小（MB）
	private double getSdcarMemoerySize() {
		// Each folder is measured in its own try, so a failure on one still counts the other.
		double total = 0;
		try {
			File cacheDir = StorageUtils.getCacheDirectory(this);
			if (cacheDir.exists()) {
				total = getTotalSizeOfFilesInDir(cacheDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File imageCache = new File(Environment.getExternalStorageDirectory()
					+ "/uplus/images/");
			if (imageCache.exists()) {
				total += getTotalSizeOfFilesInDir(imageCache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Divides by 1000 twice, so the result is in decimal megabytes, not multiples of 1024.
		return (total / 1000.0) / 1000.0;
	}

	// 递归******递归完成目录大小的计算
	private long getTotalSizeOfFilesInDir(final File file) {
		// Depth-first sum of file lengths; a directory that cannot be listed returns null children
		// and counts as 0.
		if (file.isFile())
			return file.length();
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null)
			for (final File child : children)
				total += getTotalSizeOfFilesInDir(child);
		return total;
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ3(Message msg) {
				// The reply's "version" field is itself a JSON string that is parsed again into
				// VersionBean.
				try {
					String version = new JSONObject(msg.obj.toString())
							.getString("version");
					VersionBean vb = JSON
							.parseObject(version, VersionBean.class);
					String current_version = MobileState.getAppVersionName(
							SettingActivity.this, "com.rentano.xiaomaolv");

					// Shows the update dialog only when UpdateUtil.hasNewApp judges the server
					// version newer than the installed one; any exception during parsing or
					// comparison shows a retry toast instead.
					if (UpdateUtil.hasNewApp(vb.getVersionName(),
							current_version)) {
						UpdateUtil.showNoticeDialog(SettingActivity.this,
								vb.getUpdateContent(), vb.getUrl());
					} else {
						Toast.makeText(SettingActivity.this, "已经是最新版", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					ToastUtil.showLong(SettingActivity.this, "更新失败，下次再试");
				}

			}

			@Override
			public void succ2(Message msg) {
				ToastUtil.showShort(SettingActivity.this, "缓存已清空");
				cacheSizeTV.setText("0.0M");
			}

			@Override
			public void succ(Message msg) {
				// The uid is read before it is zeroed so the log entry below is filed under the
				// user who logged out.
				int uid = gapp.getUid();// 日志记在退出的用户名下
				gapp.setRid("");
				gapp.setUid(0);
				try {
					// Blanks rid, uid, password and login name in the stored user; errors here are
					// printed and do not stop the log write and finish.
					UserBean user = gapp.getSavedUser();
					user.setRid("");
					user.setUid(0);
					user.setPassword("");
					user.setLoginName("");
					gapp.saveUser(user);
				} catch (Exception e) {
					e.printStackTrace();
				}

				new WriteLog2Queue(SettingActivity.this, uid,
						URL_LOGIN_OUT.replace(Constants.API_URL, ""), msg.arg2,
						new Date().getTime() - msg.arg2).write();
				finish();
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();

			}

			@Override
			public void otherBis(Message msg) {
				// Same reset as succ, so any other business reply also ends the session locally.
				int uid = gapp.getUid();// 日志记在退出的用户名下
				gapp.setRid("");
				gapp.setUid(0);
				try {
					UserBean user = gapp.getSavedUser();
					user.setRid("");
					user.setUid(0);
					user.setPassword("");
					user.setLoginName("");
					gapp.saveUser(user);
				} catch (Exception e) {
					e.printStackTrace();
				}

				new WriteLog2Queue(SettingActivity.this, uid,
						URL_LOGIN_OUT.replace(Constants.API_URL, ""), msg.arg2,
						new Date().getTime() - msg.arg2).write();
				finish();
			}

			@Override
			public void succ_pn(Message msg) {
			}
		};

	}

	private void initView() {
		RL_clear_cache = (RelativeLayout) findViewById(R.id.RL_clear_cache);
		RL_about_us = (RelativeLayout) findViewById(R.id.RL_about_us);
		btn_logout = (Button) findViewById(R.id.logoutBtn);
		// The logout button is hidden when there is no session (rid null or empty).
		if (gapp.getRid() == null || gapp.getRid().equals(""))
			btn_logout.setVisibility(View.GONE);
		RL_clear_cache.setOnClickListener(this);
		RL_about_us.setOnClickListener(this);
		versionInfoTV = (TextView) findViewById(R.id.versionInfoTV);
		cacheSizeTV = (TextView) findViewById(R.id.cacheSizeTV);
		updateRl = (RelativeLayout) findViewById(R.id.updateRl);
		updateRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RL_clear_cache:
			ClearCache();
			break;
		case R.id.RL_about_us:
			AboutUs();
			break;
		case R.id.updateRl:
			checkNewApp();
			break;
		default:
			break;

		}
	}

	/**
	 * Deletes children depth-first, then the directory itself. It returns false at the first child
	 * that cannot be deleted, leaving the rest; a path that does not exist or throws also gives
	 * false.
	 */
	private boolean deleteDir(File dir) {
		boolean deleted = false;
		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}

			deleted = dir.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleted;
	}

	/**
	 * Asks for confirmation; only the positive button sends the logout request, and both buttons
	 * dismiss.
	 */
	private void showDialog() {
		callUsDig = new DialogCallUs(this);
		callUsDig.setShowPropertys("退出登录", "您确定要退出吗？", "确定", "取消");

		callUsDig.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
				callUsDig.dismiss();
			}
		});

		callUsDig.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callUsDig.dismiss();
			}
		});
		callUsDig.show();
	}

	private void AboutUs() {
		Intent i = new Intent(SettingActivity.this, AboutUsActivity.class);
		i.putExtra("version", version_info);
		startActivity(i);
	}

	/**
	 * Deletion runs off the UI thread. The 900 message is sent only if neither deleteDir call
	 * throws; deleteDir catches its own errors, so it is normally sent even when some files
	 * remain.
	 */
	private void ClearCache() {
		dig.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					deleteDir(StorageUtils.getCacheDirectory(SettingActivity.this));
					deleteDir(new File(Environment.getExternalStorageDirectory()
							+ "/uplus/images/"));
					mHandler.sendEmptyMessage(900);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	/**
	 * The public View overload opens the confirmation dialog; the private overload sends the
	 * request.
	 */
	public void logout(View v) {
		showDialog();

	}

	private void logout() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The current rid is sent as is; the button is shown only when rid is non-empty.
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_LOGIN_OUT, TAG, mHandler,
				params, 1);
		mThread.start();
	}

	private void checkNewApp() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appName", "xiaomaolv");
		// Unlike the other requests, parameters go in a Map; the progress dialog is shown before
		// the thread starts.
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				2, Constants.API_URL + "/version", TAG, mHandler,
				map, 3);
		dig.show();
		mThread.start();
	}
}
