/*
 * Wraps the dialog's root view and caches child lookups by id in a SparseArray, so repeated
 * getView calls for one id search the hierarchy only once. setText and setOnclickLisenter build on
 * getView and return this for chaining.
 */
package com.smarthome.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 对话框视图的持有者，按 id 缓存查找过的子控件。
 */
public class CustomDialogViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	public CustomDialogViewHolder(View convertView) {
		this.convertView = convertView;
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails only where the result is
		// used.
		return (T) view;
	}

	public CustomDialogViewHolder setText(int viewId, String text) {
		TextView textView = getView(viewId);
		textView.setText(text);
		return this;
	}

	public CustomDialogViewHolder setOnclickLisenter(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}
}
