/*
 * Builds a dialog with a title, an editable message box and two buttons, inflating its layout once
 * in the constructor. Callers set the texts with setShowPropertys, attach click listeners,
 * optionally hide the negative button, then read what the user typed through getMessage.
 */
package com.rentano.xiaomaolv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;

public class DialogBackProduct extends Dialog{
	private Button negativeBtn,positiveBtn;
	private TextView titleTV;
	private EditText messageET;

	public DialogBackProduct(Context context) {
		super(context, R.style.cancel_dialog);
		setCancelOrderDialog();
	}
	/**
	 * The public setContentView overloads are empty, so callers cannot replace the inflated
	 * layout; only setCancelOrderDialog installs content, through super.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {}
	@Override
	public void setContentView(View view) {}

	@Override
	public void setContentView(int layoutResID) {}

	private void setCancelOrderDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dig_back_product, null);
		titleTV =(TextView) mView.findViewById(R.id.titleTV);
		messageET = (EditText) mView.findViewById(R.id.messageET);
		// The positive button is looked up under the activeBtn id.
		positiveBtn = (Button) mView.findViewById(R.id.activeBtn);
		negativeBtn= (Button) mView.findViewById(R.id.negativeBtn);
		super.setContentView(mView);
	}
	
	public void setShowPropertys(String titleStr,String positiveStr,String negativeStr){
		titleTV.setText(titleStr);
		positiveBtn.setText(positiveStr);
		negativeBtn.setText(negativeStr);
	}
	
	/**
	 * Passing true leaves visibility unchanged, so it does not re-show a button hidden by an
	 * earlier call.
	 */
	public void showNegativeBtn(boolean isShow){
		if(!isShow){
			negativeBtn.setVisibility(View.GONE);
		}
	}
	
	public void setOnPositiveListener(View.OnClickListener onClickListener){
		positiveBtn.setOnClickListener(onClickListener);
	}
	
	public void setOnNegativeListener(View.OnClickListener onClickListener){
		negativeBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Returns the current text of the edit box, which is empty if nothing was typed.
	 */
	public String getMessage(){
		return messageET.getText().toString();
	}

}
