/*
 * A BaseAdapter that asks the subclass for a fresh AdapterItem whenever a new row view is
 * inflated, binds and sets it up once, and records which item owns that view. A recycled view
 * looks up its item, so only onUpdateViews runs on reuse. The data list is kept by reference, so
 * changes to it show up on the next getView.
 */
package com.talrinor.adapter.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrinor.adapter.AdapterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用适配器：每个行视图对应一个 AdapterItem
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private List<T> mData;
	// 行视图 -> 它的 item（不占用视图的 tag，item 自己会用）
	private Map<View, AdapterItem<T>> mItems = new HashMap<View, AdapterItem<T>>();

	public CommonAdapter(List<T> data) {
		mData = data;
	}

	public abstract AdapterItem<T> getItemView();

	public void addItems(List<T> data) {
		// Appends to the shared list without calling notifyDataSetChanged, which the caller has to
		// do.
		mData.addAll(data);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterItem<T> item;
		if (convertView == null) {
			item = getItemView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					item.getLayoutResId(), parent, false);
			item.onBindViews(convertView);
			item.onSetViews();
			// Keyed by the view object itself, so a recycled convertView finds the item that bound
			// it.
			mItems.put(convertView, item);
		} else {
			item = mItems.get(convertView);
		}
		item.onUpdateViews(mData.get(position), position);
		return convertView;
	}
}
