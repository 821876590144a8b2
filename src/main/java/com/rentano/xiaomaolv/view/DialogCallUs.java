/*
 * Shows a title, a read-only message and two buttons in a dialog whose layout is inflated once in
 * the constructor. Callers fill it with setShowPropertys and wire the buttons with the two
 * listener setters. A message containing line-break tags is rendered as HTML, and any other
 * message is shown as plain text.
 */
package com.rentano.xiaomaolv.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.util.LogUtil;

public class DialogCallUs extends Dialog{
	private Button negativeBtn,positiveBtn;
	private TextView titleTV,messageTV;

	public DialogCallUs(Context context) {
		super(context, R.style.cancel_dialog);
		setCancelOrderDialog();
	}
	/**
	 * Empty overrides keep the inflated layout in place; content is set only through super in
	 * setCancelOrderDialog.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {}
	@Override
	public void setContentView(View view) {}

	@Override
	public void setContentView(int layoutResID) {}

	private void setCancelOrderDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dig_call_us, null);
		titleTV =(TextView) mView.findViewById(R.id.titleTV);
		messageTV = (TextView) mView.findViewById(R.id.messageTV);
		positiveBtn = (Button) mView.findViewById(R.id.activeBtn);
		negativeBtn= (Button) mView.findViewById(R.id.negativeBtn);
		super.setContentView(mView);
	}
	
	public void setShowPropertys(String titleStr,String messageStr,String positiveStr,String negativeStr){
		titleTV.setText(titleStr);
		
		// Only a message containing the exact "<br>" tag is parsed as HTML. A null or plain
		// message is set as it is, so other markup such as "<b>" appears literally unless a "<br>"
		// is also present. For example, "A<br>B" becomes "A<br/>B" and displays on two lines.
		if(messageStr!=null&&messageStr.contains("<br>")){
			String str = messageStr.replaceAll("<br>", "<br/>");
			LogUtil.i("Dialog", "content="+str);
			messageTV.setText(Html.fromHtml(str));
		}else{
			messageTV.setText(messageStr);
		}
		
		positiveBtn.setText(positiveStr);
		negativeBtn.setText(negativeStr);
	}
	
	/**
	 * Passing true does not undo an earlier hide.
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


}
