/*
 * A ViewPager that ignores all touch input. Both touch methods return false, so events pass on to
 * other views and pages change only through setCurrentItem.
 */
package com.smarthome.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不响应手指左右滑动的 ViewPager，页面只由代码（上方的 3D 图片切换）通过 setCurrentItem 切换，
 * 这样两者不会不同步。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
