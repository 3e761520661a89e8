/*
 * Builds a generic dialog through a fluent chain. init creates an empty instance, each setter
 * stores one option and returns the same object, and show attaches it under a fixed tag. The
 * options live only in fields, so they must be set before show. onCreateView then inflates the
 * layout and hands it to the listener, onStart applies cancel behaviour and window width, and
 * onDismiss forwards to the listener.
 */
package com.smarthome.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 由布局 id 和 ConvertViewListener 构成的通用对话框：
 * CustomDialogFragment.init().setLayoutId(..).setConvertViewListener(..).setMargin(..).setOutCancel(..).show(fm)
 */
public class CustomDialogFragment extends DialogFragment {
	private static final String TAG = "CustomDialogFragment";

	private int layoutId;
	/** 对话框左右两侧的边距，单位 dp */
	private int margin;
	/**
	 * Defaults to true, so the dialog closes on back press and outside touch unless
	 * setOutCancel(false) is called.
	 */
	private boolean outCancel = true;
	private ConvertViewListener convertViewListener;

	public static CustomDialogFragment init() {
		return new CustomDialogFragment();
	}

	public CustomDialogFragment setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		return this;
	}

	public CustomDialogFragment setConvertViewListener(ConvertViewListener listener) {
		this.convertViewListener = listener;
		return this;
	}

	public CustomDialogFragment setMargin(int margin) {
		this.margin = margin;
		return this;
	}

	public CustomDialogFragment setOutCancel(boolean outCancel) {
		this.outCancel = outCancel;
		return this;
	}

	public CustomDialogFragment show(FragmentManager manager) {
		show(manager, TAG);
		return this;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建后回调已丢失，无法再绑定视图，直接关闭
		if (savedInstanceState != null && convertViewListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// The field starts at 0 and is never checked, so setLayoutId must run before show.
		View view = inflater.inflate(layoutId, container, false);
		if (convertViewListener != null) {
			convertViewListener.convertView(new CustomDialogViewHolder(view), this);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null) {
			return;
		}
		getDialog().setCanceledOnTouchOutside(outCancel);
		// setCancelable covers the back key, while the call above covers outside touches; both
		// follow outCancel.
		setCancelable(outCancel);
		Window window = getDialog().getWindow();
		if (window != null) {
			// A transparent window background lets the inflated layout's own background and
			// corners show.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			DisplayMetrics dm = getResources().getDisplayMetrics();
			WindowManager.LayoutParams params = window.getAttributes();
			// The margin is in dp and rounded to pixels per side. At density 3, a margin of 20 and
			// a 1080 px screen, each side is 60 px and the width is 960 px.
			params.width = dm.widthPixels - 2 * (int) (margin * dm.density + 0.5f);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (convertViewListener != null) {
			convertViewListener.onDismiss(dialog);
		}
	}
}
