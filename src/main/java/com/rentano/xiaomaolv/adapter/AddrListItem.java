/*
 * Renders one shipping-address row and reports taps to the shared UplusHandler as Messages that
 * carry the row position in arg1. A constructor flag picks between two modes. In manage mode the
 * check mark follows the bean's default flag. In choose mode it follows the last chosen address
 * id. The listeners added in onSetViews read mCurrentPosition, which onUpdateViews refreshes on
 * every bind.
 */
package com.rentano.xiaomaolv.adapter;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrinor.adapter.AdapterItem;
import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.UplusHandler;
import com.rentano.xiaomaolv.model.AddrBean;

/**
 * 收货地址列表item
 */
public class AddrListItem implements AdapterItem<AddrBean> {
	private TextView nameTV, telTV,addrTV;
	private CheckBox checkBox;
	private View topLine,bottomLine;
	private Button actionBtn1,actionBtn2;
	/**
	 * In choose mode this id is compared with each bean's uaid in onUpdateViews, and a checkbox
	 * click overwrites it.
	 */
	private int lastChooseUaid = 0 ;
	private UplusHandler mHandler;
	private boolean isManageAddr;
	/**
	 * Stays -1 until onUpdateViews runs, so a click before the first bind sends arg1 = -1.
	 */
	private int mCurrentPosition = -1 ;
	
	public AddrListItem(UplusHandler _mHandler , boolean _isManageAddr , int _lastChooseUaid){
		mHandler = _mHandler;
		isManageAddr = _isManageAddr;
		lastChooseUaid = _lastChooseUaid;
	}

	@Override
	public int getLayoutResId() {
		// Both layouts must contain every id looked up in onBindViews, because later methods call
		// into each of those views.
		return isManageAddr ? R.layout.list_item_addr : R.layout.list_item_choose_addr ;
	}

	@Override
	public void onBindViews(View root) {
		nameTV = (TextView) root.findViewById(R.id.nameTV);
		telTV = (TextView) root.findViewById(R.id.telTV);
		checkBox = (CheckBox) root.findViewById(R.id.checkBox);
		addrTV = (TextView) root.findViewById(R.id.addrTV);
		topLine = root.findViewById(R.id.topLine);
		bottomLine = root.findViewById(R.id.bottomLine);
		actionBtn1 = (Button) root.findViewById(R.id.actionBtn1);
		actionBtn2 = (Button) root.findViewById(R.id.actionBtn2);
	}

	@Override
	public void onSetViews() {
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In choose mode the tag holds this row's uaid, so the choice is recorded before
				// the message goes out and the next rebind shows it checked. A missing or
				// non-numeric tag is caught and leaves the previous choice in place.
				if(!isManageAddr){
					try{
						lastChooseUaid = Integer.valueOf(v.getTag().toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Posts code 2001 with the position; the handler decides what follows.
				Message msg = new Message();
				msg.what = 2001 ;
				msg.arg1 = mCurrentPosition ;
				mHandler.sendMessage(msg);
			}
		});
		
		actionBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2002 ;
				msg.arg1 = mCurrentPosition ;
				mHandler.sendMessage(msg);
			}
		});
		
		// Posts code 2003; actionBtn1 posts 2002 with the same arg1.
		actionBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2003 ;
				msg.arg1 = mCurrentPosition ;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onUpdateViews(AddrBean bean, int position) {
		nameTV.setText(bean.getReceiver());
		telTV.setText(bean.getPhone());
		addrTV.setText(bean.getAddress());
		if(isManageAddr){
			// When getIsDefault() returns 0 the box is checked and the separator lines are shown;
			// any other value unchecks the box and hides the lines.
			if(bean.getIsDefault() == 0){
				checkBox.setChecked(true);
				topLine.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
			}else{
				checkBox.setChecked(false);
				topLine.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);
			}
			
		}else{
			// The tag lets the click listener know which address this recycled view shows. For
			// example, uaid 7 with lastChooseUaid 7 checks the box.
			checkBox.setTag(bean.getUaid());
			if(bean.getUaid() == lastChooseUaid){
				checkBox.setChecked(true);
				topLine.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
			}else{
				checkBox.setChecked(false);
				topLine.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);
			}
		}
		
		// Set on every bind, so the listeners always send the position of the bean now shown.
		mCurrentPosition = position ;
	}

}
