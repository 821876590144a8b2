/*
 * Renders one color or size cell in a grid and posts a message to the handler when it is tapped,
 * with the cell's position as msg.obj. A gridViewType of 1 selects the color-changed code and any
 * other value selects the size-changed code.
 */
package com.rentano.xiaomaolv.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talrinor.adapter.AdapterItem;
import com.rentano.xiaomaolv.ProductChooseColorSizeActivity;
import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.UplusHandler;
import com.rentano.xiaomaolv.model.ColorSizeBean;

/**
 * 颜色尺码GridView item
 */
public class ColorSizeGridItem implements AdapterItem<ColorSizeBean> {
	private UplusHandler mHandler ;
	private TextView itemTV;
	/**
	 * These three fields hold resolved color values returned by getColor, not resource ids.
	 */
	private int color_nostore_resId;
	private int color_store_resId;
	private int color_selected_resId;
	/**
	 * These are drawable resource ids for setBackgroundResource: pressed for checked beans, normal
	 * otherwise.
	 */
	private int drawable_normal_resId;
	private int drawable_pressed_resId;
	private int gridViewType = 1 ;
	
	public ColorSizeGridItem(UplusHandler _mHandler,Context mCnt,int _gridViewType){
		mHandler = _mHandler;
		color_nostore_resId = mCnt.getResources().getColor(R.color.color_size_nostore);
		color_store_resId = mCnt.getResources().getColor(R.color.color_size_store);
		color_selected_resId = mCnt.getResources().getColor(R.color.white);
		drawable_normal_resId = R.drawable.grid_item_normal ;
		drawable_pressed_resId = R.drawable.grid_item_pressed ;
		gridViewType = _gridViewType ;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.grid_item_color_size;
	}

	@Override
	public void onBindViews(View root) {
		itemTV = (TextView) root.findViewById(R.id.itemTV);
	}

	@Override
	public void onSetViews() {
		itemTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				if(gridViewType == 1)
					msg.what = ProductChooseColorSizeActivity.MSG_WHAT_COLOR_ITEM_CHANGED;
				else
					msg.what = ProductChooseColorSizeActivity.MSG_WHAT_SIZE_ITEM_CHANGED;
				// The tag is the Integer position set in onUpdateViews, so the handler receives
				// the tapped cell's index, for example 2 for the third cell.
				msg.obj = v.getTag();
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onUpdateViews(ColorSizeBean bean, int position) {
		itemTV.setText(bean.getName());
		// The background is reset from isChecked() on every bind, so a recycled view never keeps
		// an earlier cell's highlight.
		itemTV.setBackgroundResource(bean.isChecked() ? drawable_pressed_resId : drawable_normal_resId);
		itemTV.setTag(position);
	}

}
