/*
 * Profile tab fragment that inflates the tab_my layout, shows the login name or a not-logged-in
 * label, and routes row clicks to other activities. Order rows open OrderListActivity with an int
 * "state" extra, and the address and suggestion rows open their own activities. The call row opens
 * a DialogCallUs whose positive button places a phone call to the serviceTel string. The username
 * label is checked again in onResume, so a login made on another screen shows on return.
 */
package com.rentano.xiaomaolv.view;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.xiaomaolv.AddrListActivity;
import com.rentano.xiaomaolv.GlobalApplication;
import com.rentano.xiaomaolv.OrderListActivity;
import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.SettingActivity;
import com.rentano.xiaomaolv.SuggestActivity;

public class FragmentMy extends Fragment implements View.OnClickListener {

	private Button btn_setting;
	private TextView tv_username;
	private RelativeLayout RL_order, RL_myAddress,
			RL_user_suggest, RL_user_call;
	private ImageView img_logo;
	private RelativeLayout orderStateAllRl, orderStateRl0, orderStateRl1,
			orderStateRl2, orderStateRl3;

	private DialogCallUs callUsDig=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_my, container, false);
		btn_setting = (Button) view.findViewById(R.id.btn_setting);
		tv_username = (TextView) view.findViewById(R.id.tv_username);

		GlobalApplication gapp = (GlobalApplication) getActivity()
				.getApplication();
		// The user counts as logged in only when the application holds a non-null rid, a saved
		// user and a non-empty login name. If any of these is missing, the label shows "未登录".
		if (gapp.getRid() == null || gapp.getSavedUser() == null
				|| gapp.getSavedUser().getLoginName() == null
				|| gapp.getSavedUser().getLoginName().equals("")) {
			tv_username.setText("未登录");
		} else {

			tv_username.setText(gapp.getSavedUser().getLoginName());
		}

		RL_order = (RelativeLayout) view.findViewById(R.id.RL_order);
		RL_myAddress = (RelativeLayout) view.findViewById(R.id.RL_myAddress);

		RL_user_suggest = (RelativeLayout) view
				.findViewById(R.id.RL_user_suggest);

		RL_user_call = (RelativeLayout) view.findViewById(R.id.RL_user_call);


		img_logo = (ImageView) view.findViewById(R.id.img_logo);

		btn_setting.setOnClickListener(this);
		RL_order.setOnClickListener(this);
		RL_myAddress.setOnClickListener(this);
		RL_user_suggest.setOnClickListener(this);
		RL_user_call.setOnClickListener(this);
		// img_logo gets this listener, but onClick has no case for its id, so its clicks fall to
		// default and do nothing.
		img_logo.setOnClickListener(this);

		// orderStateAllRl is looked up by the same RL_order id as RL_order, so it is the same view
		// and its registration below sets the same listener again.
		orderStateAllRl = (RelativeLayout) view.findViewById(R.id.RL_order);
		orderStateRl0 = (RelativeLayout) view.findViewById(R.id.orderRL1);
		orderStateRl1 = (RelativeLayout) view.findViewById(R.id.orderRL2);
		orderStateRl2 = (RelativeLayout) view.findViewById(R.id.orderRL3);
		orderStateRl3 = (RelativeLayout) view.findViewById(R.id.orderRL4);

		orderStateAllRl.setOnClickListener(this);
		orderStateRl0.setOnClickListener(this);
		orderStateRl1.setOnClickListener(this);
		orderStateRl2.setOnClickListener(this);
		orderStateRl3.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			setting();
			break;
		case R.id.RL_order:
			// The RL_order row sends -1, and orderRL1 to orderRL4 send 0 to 3, one less than the
			// digit in their ids.
			seeOrderListByState(-1);
			break;
		case R.id.orderRL1:
			seeOrderListByState(0);
			break;
		case R.id.orderRL2:
			seeOrderListByState(1);
			break;
		case R.id.orderRL3:
			seeOrderListByState(2);
			break;
		case R.id.orderRL4:
			seeOrderListByState(3);
			break;
		case R.id.RL_myAddress:
			
			Intent intent=new Intent(getActivity(),AddrListActivity.class);
			startActivity(intent);
			break;
		case R.id.RL_user_suggest:
			suggest();
			break;
		case R.id.RL_user_call:
			showDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * The state travels as the "state" int extra of the intent.
	 */
	private void seeOrderListByState(int state) {
		Intent intent = new Intent(getActivity(), OrderListActivity.class);
		intent.putExtra("state", state);
		startActivity(intent);
	}

	private void suggest() {
		Intent intent=new Intent(getActivity(),SuggestActivity.class);
		startActivity(intent);
	}

	/**
	 * Repeats the login check from onCreateView, so the label updates after the user logs in or
	 * out on another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GlobalApplication gapp = (GlobalApplication) getActivity()
				.getApplication();
		if (gapp.getRid() == null || gapp.getSavedUser() == null
				|| gapp.getSavedUser().getLoginName() == null
				|| gapp.getSavedUser().getLoginName().equals("")) {
			tv_username.setText("未登录");
		} else {
			tv_username.setText(gapp.getSavedUser().getLoginName());
		}
	}
	/**
	 * A new dialog is built on every tap and kept in callUsDig so the anonymous listeners can
	 * dismiss it. The serviceTel string is shown as the message.
	 */
	private void showDialog() {
		callUsDig=new DialogCallUs(getActivity());
		callUsDig.setShowPropertys("咨询投诉", getActivity().getResources().getString(R.string.serviceTel), "立即拨打","以后再说");
		callUsDig.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callUs();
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

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
	 * CALL_PHONE permission. The URI is "tel:" followed by the serviceTel string.
	 */
	protected void callUs() {
		Intent intent = new Intent(); 
        intent.setAction(Intent.ACTION_CALL); 
        intent.setData(Uri.parse("tel:"+getResources().getString(R.string.serviceTel))); 
        startActivity(intent); 
		
	}

	public void setting(){
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		startActivity(intent);
	}
}
