/*
 * Counts down 60 seconds in 1-second ticks, keeping the button disabled and showing the seconds
 * left, then restores the label captured at construction.
 */
package com.rentano.xiaomaolv.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的60秒倒计时：期间按钮不可点并显示剩余秒数，结束后恢复
 */
public class MyCounterTimer extends CountDownTimer {
	private Button button;
	private CharSequence text;

	public MyCounterTimer(Button _button) {
		super(60 * 1000, 1000);
		button = _button;
		text = _button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division floors, e.g. 59,600 ms left shows "59秒".
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
