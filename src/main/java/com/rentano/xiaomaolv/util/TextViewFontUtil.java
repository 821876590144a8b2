/*
 * Styling helpers for TextViews that resize the fractional part of a price string and OR extra
 * paint flags onto the view's paint.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

/**
 * TextView文字样式
 */
public class TextViewFontUtil {

	/** 显示价格，小数部分(含小数点)用fractionSize(dp)的字号，如"37.50"的".50" */
	public static void setNumToString(Context context, String num, TextView textView, int fractionSize) {
		SpannableString text = new SpannableString(num);
		// Only the first '.' counts, and with no dot, e.g. "37", the whole text keeps the view's
		// own size.
		int dot = num.indexOf('.');
		if (dot >= 0)
			text.setSpan(new AbsoluteSizeSpan(fractionSize, true), dot, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(text);
	}

	/** 加上画笔标志，如Paint.STRIKE_THRU_TEXT_FLAG(16)给原价划线 */
	public static void addLineInTextView(TextView textView, int paintFlag) {
		// OR keeps the flags already set, so applying the same flag twice changes nothing.
		textView.getPaint().setFlags(textView.getPaint().getFlags() | paintFlag);
	}
}
