/*
 * Decides whether a server version string is newer than the installed one, and shows a dialog that
 * starts UpdateService with the download URL when the user confirms.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentano.xiaomaolv.service.UpdateService;
import com.rentano.xiaomaolv.view.DialogCallUs;

/**
 * 版本更新
 */
public class UpdateUtil {

	/** 服务器版本是否比已装的新：按点分的数字逐段比较，如"1.10" > "1.9" */
	public static boolean hasNewApp(String serverVersion, String installedVersion) {
		String[] s = serverVersion.split("\\.");
		String[] i = installedVersion.split("\\.");
		for (int k = 0; k < Math.max(s.length, i.length); k++) {
			// A missing segment counts as 0, so "1.2" equals "1.2.0", and a non-numeric segment
			// such as "2b" throws NumberFormatException.
			int a = k < s.length ? Integer.parseInt(s[k].trim()) : 0;
			int b = k < i.length ? Integer.parseInt(i[k].trim()) : 0;
			if (a != b)
				return a > b;
		}
		// Equal versions are not new.
		return false;
	}

	/** 更新提示框，确定后由UpdateService下载 */
	public static void showNoticeDialog(final Context context, String content, final String url) {
		final DialogCallUs dialog = new DialogCallUs(context);
		dialog.setShowPropertys("发现新版本", content, "立即更新", "以后再说");
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, UpdateService.class);
				// The URL travels to the service under the extra key "downloadUrl".
				intent.putExtra("downloadUrl", url);
				context.startService(intent);
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
