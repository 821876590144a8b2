/*
 * Shows province or city names in a list and highlights one row with orange text on a white
 * background. The owner sets the highlighted position; rows that are not selected use dark text on
 * a transparent background.
 */
package com.rentano.xiaomaolv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.model.CityBean;

import java.util.List;

/**
 * 省、市列表，选中的一行高亮
 */
public class CityAdp extends BaseAdapter {
	private Context mCnt;
	private List<CityBean> citys;
	/**
	 * A value of -1 means no row is highlighted.
	 */
	private int selectedPos = -1;

	public CityAdp(Context _mCnt, List<CityBean> _citys) {
		mCnt = _mCnt;
		citys = _citys;
	}

	/**
	 * This only stores the position; the visible rows change once the list is redrawn, for example
	 * through notifyDataSetChanged.
	 */
	public void setSelectedPos(int pos) {
		selectedPos = pos;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and new ones are inflated only when none is available.
		if (convertView == null)
			convertView = LayoutInflater.from(mCnt).inflate(R.layout.list_item_city, parent, false);
		TextView nameTV = (TextView) convertView.findViewById(R.id.nameTV);
		nameTV.setText(citys.get(position).getName());
		// Text color and background are set on every call, because a recycled view still has the
		// colors of the row it showed before.
		boolean selected = position == selectedPos;
		nameTV.setTextColor(mCnt.getResources().getColor(selected ? R.color.orange : R.color.black_33));
		convertView.setBackgroundColor(selected ? mCnt.getResources().getColor(R.color.white) : Color.TRANSPARENT);
		return convertView;
	}
}
