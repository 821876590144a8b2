/*
 * The camera and the preview surface become ready independently, so preview starts from whichever
 * of openCamera and surfaceCreated runs second, with hasSurface and the camera field as the shared
 * flags. Each preview frame goes to onPreviewFrame, which decodes the luminance plane with one
 * reused QRCodeReader. The first success unhooks the callback and launches CommodityDetailActivity
 * with the number from getSsid. onPause releases the camera and onResume reopens it, which also
 * registers the callback again.
 */
package com.rentano.xiaomaolv.view;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rentano.xiaomaolv.CommodityDetailActivity;
import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.ToastUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫（首页第一个标签）：后置摄像头预览，逐帧识别二维码，识别出商品ssid后打开商品详情。
 * 标签显示时打开相机，离开时释放。
 */
public class FragmentScan extends Fragment implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "FragmentScan";

	private SurfaceView previewView;
	private boolean hasSurface = false;
	private Camera camera = null;
	private Camera.Size previewSize;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_shoppingcart, container, false);
		((TextView) view.findViewById(R.id.titleTV)).setText("扫一扫");
		previewView = (SurfaceView) view.findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	public void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// Prevents a second open while the camera is still held.
		if (camera != null)
			return;
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none, and it throws when the camera is busy or the permission is denied.
			camera = Camera.open();
		} catch (RuntimeException e) {
			LogUtil.i(TAG, "open camera failed: " + e);
		}
		if (camera == null) {
			ToastUtil.showShort(getActivity(), "无法打开相机，请检查相机权限");
			return;
		}
		// Read once per open, because onPreviewFrame needs these dimensions to read the frame
		// buffer.
		previewSize = camera.getParameters().getPreviewSize();
		// 竖屏时后置摄像头画面需转90度
		camera.setDisplayOrientation(getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
		// Registered before preview starts so that the first frame already arrives here.
		camera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview later.
		if (hasSurface)
			startPreview();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(previewView.getHolder());
			camera.startPreview();
		} catch (IOException e) {
			LogUtil.i(TAG, "start preview failed: " + e);
		}
	}

	private void closeCamera() {
		if (camera == null)
			return;
		// The callback is cleared before stopping so no frame reaches a released camera, and the
		// field is nulled last so openCamera can open it again.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The camera may still be closed, e.g. because opening failed, and then preview waits for
		// openCamera.
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here, and the camera stays open until onPause.
		hasSurface = false;
	}

	/**
	 * 预览帧（NV21，前 width*height 字节即亮度）交给zxing识别；帧里没有二维码就等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The crop rectangle is the whole frame, starting at left 0 and top 0 with the full width
		// and height, and reverseHorizontal is false.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				previewSize.width, previewSize.height, 0, 0,
				previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// 识别成功后不再处理后续帧，回到本页时重新打开
			cam.setPreviewCallback(null);
			LogUtil.i(TAG, "scan result: " + result.getText());
			Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
			intent.putExtra("ssid", getSsid(result.getText()));
			startActivity(intent);
		} catch (ReaderException e) {
		} finally {
			// Reset clears what the reader kept from this attempt, whether it succeeded or not.
			reader.reset();
		}
	}

	/**
	 * 二维码内容中的第一串数字即商品ssid，如 "ssid=12" 得 12；没有数字得 0
	 */
	private int getSsid(String text) {
		// Only the first run of digits is used, e.g. "item/12/v3" gives 12.
		Matcher m = Pattern.compile("\\d+").matcher(text);
		try {
			return m.find() ? Integer.parseInt(m.group()) : 0;
		} catch (NumberFormatException e) {
			// A digit run too big for an int, such as "99999999999", also gives 0.
			return 0;
		}
	}
}
