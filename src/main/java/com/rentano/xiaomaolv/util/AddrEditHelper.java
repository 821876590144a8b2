/*
 * Wraps one address form row made of a label and an input, found inside the row by fixed ids. The
 * input is a TextView, so it can be a typed field or a read-only picker field that opens a chooser
 * when tapped. After every text change it calls a shared callback with the list of all rows, so
 * the owner can enable the submit button only when the whole form is filled. Each row can also
 * carry its own validity check.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;

import java.util.List;

/**
 * 地址编辑行(标签labelTextView + 输入框editText)的帮助类
 */
public class AddrEditHelper {
	private TextView labelTV;
	/**
	 * Typed as TextView so picker rows, which have no EditText, can use the same helper.
	 */
	private TextView inputET; // 选择类的行里也可以是TextView
	private RelativeLayout row;
	private EidttextDataCheck dataCheck;

	/** 输入变化时判断提交按钮是否可用 */
	public interface SubmitButtonUseable {
		void useable(List<AddrEditHelper> helperList);
	}

	/** 输入内容校验 */
	public interface EidttextDataCheck {
		boolean isValidate(String editTextValue);
	}

	public AddrEditHelper(Context context, RelativeLayout _row) {
		row = _row;
		labelTV = (TextView) row.findViewById(R.id.labelTextView);
		inputET = (TextView) row.findViewById(R.id.editText);
	}

	public void setLabelTextAndEditHint(String label, String hint) {
		labelTV.setText(label);
		inputET.setHint(hint);
	}

	public void setInputMethodType(int type) {
		inputET.setInputType(type);
	}

	public void setDefaultEditValue(String value) {
		inputET.setText(value);
	}

	/** 点击整行(不再输入)打开选择页面 */
	public void setListener(View.OnClickListener listener) {
		// Making the input non-focusable means a tap opens the picker instead of the keyboard; the
		// row itself also reacts to taps, so the whole row is clickable.
		inputET.setFocusable(false);
		inputET.setOnClickListener(listener);
		row.setOnClickListener(listener);
	}

	public void setSubmitButtonUseableListener(final SubmitButtonUseable useable, final List<AddrEditHelper> helperList) {
		inputET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The callback gets every row, not just this one, so the submit state is worked
				// out from the whole form after each change.
				useable.useable(helperList);
			}
		});
	}

	public void setEdittextDataCheckListener(EidttextDataCheck check) {
		dataCheck = check;
	}

	public boolean isValidate() {
		// A check must have been set with setEdittextDataCheckListener before this is called,
		// because dataCheck starts as null.
		return dataCheck.isValidate(getInputString());
	}

	public boolean isNull() {
		return StringUtil.isNull(getInputString());
	}

	public String getInputString() {
		return inputET.getText().toString();
	}
}
