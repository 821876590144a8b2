/*
 * Downloads an APK from the URL in the start intent's "downloadUrl" extra, shows progress in an
 * ongoing notification, and launches the package installer when done. onCreate posts the
 * notification at 0%. onStart then starts a download thread and a ticker thread that posts
 * DOWNLOAD every second while flag is true. The download thread writes to external storage when it
 * is mounted, otherwise to app-private files, and updates the shared progress field. The
 * main-thread handler reads that field to redraw the notification; on DOWNLOAD_FINISH or
 * NETWORK_NO it clears flag and stops the service.
 */
package com.rentano.xiaomaolv.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rentano.xiaomaolv.MainActivity;
import com.rentano.xiaomaolv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App内更新通知下载service
 */
public class UpdateService extends Service {
	/**
	 * These are message codes for mHandler: DOWNLOAD is the periodic progress tick,
	 * DOWNLOAD_FINISH triggers the install, and NETWORK_NO aborts.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int NETWORK_NO = 3;
	/**
	 * The same name is used under the external "/chimo" directory and in the app's files
	 * directory, and both install methods rebuild their paths from it.
	 */
	private static final String app_saved_name = "xiaomaolv.apk" ;
	
	private NotificationManager manager;
	private Notification notification;
	private RemoteViews contentView;

	boolean dialogFlag = false;
	/**
	 * The download thread clears this on network loss or IOException, so later ticks stop
	 * redrawing progress.
	 */
	boolean stopFlag = true;
	private int progress;
	private String mSavePath;
	private int numread;
	/**
	 * Volatile because the ticker thread polls it while the handler on the main thread clears it.
	 */
	private volatile boolean flag = true;
	private String downloadUrl = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 定义一个通知管理器，一个通知栏通知

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Every notify and cancel in this service uses notification id 0, so updates replace this
		// one entry.
		notification = new Notification(R.drawable.ic_app_logo,getResources().getString(R.string.app_name)+"正在下载...",System.currentTimeMillis());
		contentView = new RemoteViews(getPackageName(),R.layout.notification_version);
		contentView.setTextViewText(R.id.n_title, "下载提示");

		// These flags keep the entry from being swiped away; the code removes it through
		// manager.cancel(0).
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		contentView.setTextViewText(R.id.n_text, "当前进度："
				+ 0 + "% ");
		contentView.setProgressBar(R.id.n_progress, 100, 0,
				false);
		notification.contentView = contentView;
		Intent activityIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				activityIntent, 0);
		notification.contentIntent = contentIntent;
		// 将下载任务添加道通知栏
		manager.notify(0, notification);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// At 99 or more the notification is cancelled instead of redrawn. For example, 990
				// of 1000 bytes gives 99 and removes it.
				if (progress >= 99) {
					manager.cancel(0);// 取消通知
				} else {
					if (stopFlag) {
						displayNotificationMessage(progress);
					}
				}
				break;
			case DOWNLOAD_FINISH:
				// 更新完毕安装
				flag = false;
				// The storage state is checked again at finish time to choose the install path
				// that matches where the download thread wrote.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					installApk();
				}else{
					installApkFromLocalPath(app_saved_name);
				}
				
				// 取消Service
				stopService(new Intent(UpdateService.this, UpdateService.class));

				break;
			case NETWORK_NO:
				flag = false;
				Toast.makeText(UpdateService.this, "网络不给力", Toast.LENGTH_LONG).show();
				manager.cancel(0);
				System.out.println("******NETWORK_NO******");
				// 取消Service
				stopService(new Intent(UpdateService.this,
						UpdateService.class));
				break;

			}
		}

	};

	// 更新通知栏
	private void displayNotificationMessage(int progress) {
		// 定义通知栏展现的内容信息
		if (progress >= 99) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		contentView.setTextViewText(R.id.n_text, "当前进度："
				+ progress + "% ");
		contentView.setProgressBar(R.id.n_progress, 100, progress,
				false);
		notification.contentView = contentView;
		Intent activityIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				activityIntent, 0);
		notification.contentIntent = contentIntent;
		// 将下载任务添加道通知栏
		manager.notify(0, notification);
	}

	private class downloadApkThread extends Thread {
		public void run() {
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					//得到SD的路径
					String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
					// The file goes into a "chimo" directory at the external storage root; mkdir
					// creates only that last level.
					mSavePath = sdpath+"/chimo";
					URL url = new URL(downloadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, app_saved_name);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {

						// The network is checked before every 1024-byte read. On loss the thread
						// posts NETWORK_NO, and the loop exits because dialogFlag is false.
						dialogFlag = getNetStat();

						// 判断当前网络是否可用
						if (!dialogFlag) {
							stopFlag = false;
							mHandler.sendEmptyMessage(NETWORK_NO);
						} else {
							numread = is.read(buf);
							count += numread;

							// 计算进度条的当前位置
							progress = (int) (((float) count / length) * 100);

							// A non-positive read is treated as end of stream: the thread posts
							// DOWNLOAD_FINISH and leaves the loop.
							if (numread > 0) {
								fos.write(buf, 0, numread);
							} else {
								// 下载完成通知安装
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
						}
					} while (dialogFlag);
					fos.close();
					is.close();
				} else {
					URL url = new URL(downloadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					// Without external storage the APK is written to the app's files directory in
					// world-readable mode, so the installer can open it.
					FileOutputStream fos = openFileOutput(app_saved_name, MODE_WORLD_READABLE);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {

						dialogFlag = getNetStat();

						// 判断当前网络是否可用
						if (!dialogFlag) {
							stopFlag = false;
							mHandler.sendEmptyMessage(NETWORK_NO);
						} else {
							numread = is.read(buf);
							count += numread;

							// 计算进度条的当前位置
							progress = (int) (((float) count / length) * 100);

							if (numread > 0) {
								fos.write(buf, 0, numread);
							} else {
								// 下载完成通知安装
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
						}
					} while (dialogFlag);
					fos.close();
					is.close();
				}
			} catch (IOException e) {
				stopFlag = false;
				mHandler.sendEmptyMessage(NETWORK_NO);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载apk安装包
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();

		// This ticker moves progress updates onto the main thread through mHandler and ends once
		// flag is false.
		new Thread() {
			public void run() {
				while (flag) {
					SystemClock.sleep(1000);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
			}
		}.start();
	}

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		// 获取下载的apk文件
		File apkfile = new File(mSavePath, app_saved_name);
		// A missing file returns without installing; the handler still stops the service
		// afterwards.
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
	
	public void installApkFromLocalPath(String apkname){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This path matches the location openFileOutput used: getFilesDir plus the file name.
		intent.setDataAndType(Uri.parse("file://"+getApplicationContext().getFilesDir().getAbsolutePath()+"/"+apkname), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
	}

	public void onStart(Intent intent, int startId) {
		// A null intent cancels the notification and stops the service. An intent without
		// downloadUrl starts no threads and leaves the 0% notification shown.
		if (intent != null) {
			downloadUrl = intent.getStringExtra("downloadUrl");
			if (downloadUrl != null)
				downloadApk();
		} else {
			manager.cancel(0);// 取消通知
			// 如果Intent为空，我们就让它停止。
			stopService(new Intent(UpdateService.this, UpdateService.class));
		}
		super.onStart(intent, startId);
	}

	/**
	 * 获取网络状态
	 */
	public boolean getNetStat() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// The network counts as usable only when an active NetworkInfo exists and reports
		// isAvailable.
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}
}
