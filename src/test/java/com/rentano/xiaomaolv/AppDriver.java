package com.rentano.xiaomaolv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.rentano.xiaomaolv.model.UserBean;
import com.rentano.xiaomaolv.util.MD5Util;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The host's part of Android for the app under Robolectric: starts screens, follows their intents
 * (startActivity, startActivityForResult, finish with its result, singleTask and CLEAR_TOP,
 * startService), lets the main looper, the app's threads and time run, and reads the screen.
 * The start program (AppRun) and the tests drive the app through it.
 */
public class AppDriver {
	/** A screen on the stack, and who started it for a result. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode = -1;
		Entry caller;

		Activity activity() {
			return controller.get();
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Entry> stack = new ArrayList<>();
	/** Intents the app sent out of itself: a call, an apk install, a web page. */
	public final List<Intent> outside = new ArrayList<>();
	public final List<Service> services = new ArrayList<>();
	private int shownOutside;
	private Toast shownToast;

	public AppDriver() {
		StandInServer.start();
	}

	/** Starts a screen as `am start` would, then lets the app settle. */
	public Activity start(Class<? extends Activity> cls, Intent intent) {
		intent.setComponent(new ComponentName(app, cls));
		launch(intent, -1);
		settle();
		return top();
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(cls, new Intent());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** The dialog on top, if one shows. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		Context owner = d.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner instanceof Activity && owner != top() ? null : d;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Posts a form (name=value&...) to the stand-in server, as a setup step of a test. */
	public JSONObject call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.API_URL + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Posts name, value, ... (values URL-encoded) with the rid of the app's user first. */
	public JSONObject call(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder("rid=" + ((GlobalApplication) app).getRid());
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return call(path, form.toString());
	}

	/** Registers that phone on the stand-in server and saves it as the app's user, as a log-in does. */
	public UserBean login(String phone, String password) throws Exception {
		String code = call("/mcode", "rid=&phone=" + phone + "&type=vcode&mode=1&appName=xiaomaolv").getString("smscode");
		JSONObject reg = call("/user", "rid=&loginName=" + phone + "&password=" + MD5Util.md5(password) + "&vcode="
				+ code + "&appName=xiaomaolv");
		UserBean user = new UserBean();
		user.setRid(reg.getString("rid"));
		user.setUid(reg.getIntValue("uid"));
		user.setLoginName(phone);
		user.setPassword(MD5Util.md5(password));	// 应用保存的是密码的MD5
		((GlobalApplication) app).saveUser(user);
		return user;
	}

	// ---- the host's part ----

	private void launch(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			launchMode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (Exception ignored) {
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		int at = -1;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity().getClass() == cls) {
				at = i;
				break;
			}
		}
		if (at >= 0 && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop)) {
			while (stack.size() > at + 1) {
				Entry gone = stack.remove(stack.size() - 1);
				gone.controller.pause().stop().destroy();
			}
			Entry e = stack.get(at);
			boolean reuse = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
			if (reuse) {
				e.controller.newIntent(intent).restart().resume();
				return;
			}
			stack.remove(at);
			e.controller.destroy();
		}
		Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (caller != null && !caller.activity().isFinishing()) {
			caller.controller.pause().stop();
		}
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		e.caller = requestCode >= 0 ? caller : null;
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.setup();
	}

	/** Follows what the app asked of the host since the last look; true when anything moved. */
	private boolean follow() {
		boolean moved = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			int requestCode = -1;
			ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == intent) {
				requestCode = shadowOf(app).getNextStartedActivityForResult().requestCode;
			}
			launch(intent, requestCode);
			moved = true;
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class);
				services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			moved = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			moved = true;
			if (wasTop) {
				e.controller.pause();
			}
			Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (e.caller != null && stack.contains(e.caller)) {
				ShadowActivity finished = shadowOf(e.activity());
				shadowOf(e.caller.activity()).callOnActivityResult(e.requestCode, finished.getResultCode(),
						finished.getResultIntent());
			}
			if (wasTop && below != null) {
				below.controller.restart().resume();
			}
			e.controller.stop().destroy();
		}
		return moved;
	}

	/** True while a thread of the app or of its image loader (not the main one) is still at work. */
	private boolean appThreadsBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			if (t.getKey().getClass().getName().startsWith("com.rentano.xiaomaolv.")) {
				return true;
			}
			for (StackTraceElement frame : t.getValue()) {
				if (frame.getClassName().startsWith("com.rentano.xiaomaolv.")
						|| frame.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets the main looper and the app's threads run until nothing moves any more (at most 15 s). */
	public void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 5) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = follow();
			quiet = moved || appThreadsBusy() ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Lets this much time pass on the main looper's clock, then settles. */
	public void waitSeconds(double seconds) {
		long ms = (long) (seconds * 1000);
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
			settle();
		}
	}

	// ---- steps ----

	private View root() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), id, out);
			}
		}
	}

	/** The n-th view (from 0) with that R.id name, in the dialog on top if one shows, else in the screen. */
	public View find(String idName, int n) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + idName);
		}
		List<View> found = new ArrayList<>();
		collect(root(), id, found);
		if (n >= found.size()) {
			throw new IllegalArgumentException("no view " + idName + " #" + n + " on " + describe());
		}
		return found.get(n);
	}

	public View find(String idName) {
		return find(idName, 0);
	}

	public String text(String idName) {
		return ((TextView) find(idName)).getText().toString();
	}

	/** Clicks the view, or its nearest ancestor that listens for clicks; a disabled one takes no tap. */
	public void click(String idName, int n) {
		View v = find(idName, n);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v instanceof CompoundButton)) {
			v = (View) v.getParent();
		}
		if (v.isEnabled()) {
			v.performClick();
		}
		settle();
	}

	public void click(String idName) {
		click(idName, 0);
	}

	/** Types into the input with that id, or into the first input inside that view (a row). */
	public void type(String idName, String text) {
		View v = find(idName);
		List<View> inputs = new ArrayList<>();
		collectInputs(v, inputs);
		((EditText) inputs.get(0)).setText(text);
		settle();
	}

	private static void collectInputs(View v, List<View> out) {
		if (v instanceof EditText) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectInputs(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Taps row n of that list (of a plain layout: its n-th view that listens for clicks). */
	public void item(String idName, int n) {
		View v = find(idName);
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		} else {
			List<View> options = new ArrayList<>();
			clickable(v, options);
			options.get(n).performClick();
		}
		settle();
	}

	private static void clickable(View v, List<View> out) {
		if (v.hasOnClickListeners()) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickable(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The Back key, as the dialog on top or the screen's onKeyDown sees it. */
	public void back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			Activity a = top();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** The screen on top gets this server answer, as its request thread hands it on (what: its code). */
	public void reply(int what, String json) {
		((BaseActivity) top()).mHandler.obtainMessage(what, json).sendToTarget();
		settle();
	}

	/** The camera of the screen on top (the scan tab's) sees a QR code of that text. */
	public void scan(String text) throws Exception {
		Camera camera = null;
		for (Fragment f : top().getFragmentManager().getFragments()) {
			for (Field field : f.getClass().getDeclaredFields()) {
				if (field.getType() == Camera.class && f.isVisible()) {
					field.setAccessible(true);
					camera = (Camera) field.get(f);
				}
			}
		}
		if (camera == null) {
			throw new IllegalStateException("no camera is open on " + describe());
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(nv21);
		settle();
	}

	/** Saves a picture of the screen with the dialog on top. */
	public void shot(String file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// ---- what the screen shows ----

	private void describe(View v, StringBuilder sb, String indent) {
		if (!v.isShown() || (v.getHeight() > 0 && v.getBottom() <= 0)) {
			return; // hidden, or wholly above its parent's top (a pull-down header)
		}
		if (v instanceof TextView) {
			String name = v.getId() > 0 ? idName(v.getId()) : "-";
			TextView tv = (TextView) v;
			CharSequence text = tv.getText();
			CharSequence hint = tv.getHint();
			if (text.length() > 0 || hint != null || v.getId() > 0) {
				sb.append(indent).append(name).append(": ").append(text);
				if (text.length() == 0 && hint != null) {
					sb.append("(hint ").append(hint).append(')');
				}
				if (v instanceof CompoundButton) {
					sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
				}
				if (!v.isEnabled()) {
					sb.append(" (disabled)");
				}
				sb.append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), sb, indent);
			}
		}
	}

	private String idName(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "#" + Integer.toHexString(id);
		}
	}

	/** The screen: the activity, its visible texts by id name, a showing dialog, the last toast, intents sent out. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getSimpleName()).append('\n');
		if (a != null) {
			describe(a.getWindow().getDecorView(), sb, "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("  -- dialog\n");
			describe(d.getWindow().getDecorView(), sb, "    ");
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
			shownToast = ShadowToast.getLatestToast();
			sb.append("  toast: ").append(toast()).append('\n');
		}
		for (; shownOutside < outside.size(); shownOutside++) {
			Intent i = outside.get(shownOutside);
			sb.append("  sent out: ").append(i.getAction()).append(' ').append(i.getData()).append('\n');
		}
		return sb.toString();
	}
}
