/*
 * An ImageView whose rotation about the vertical axis, scale and visibility are all set by its
 * parent from one position offset.
 */
package com.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image3DSwitchView 里的一张图片。父控件按它离中心的距离调用 setRotateData，
 * 图片绕竖轴转动并缩小，形成立体的转盘效果。
 */
public class Image3DView extends ImageView {
	/** 离中心一个位置时转过的角度 */
	private static final float MAX_DEGREE = 45f;
	private static final float MIN_SCALE = 0.75f;

	public Image3DView(Context context) {
		this(context, null);
	}

	public Image3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * @param offset 离中心的位置数，负数在左、正数在右，0 为当前图片
	 */
	void setRotateData(float offset) {
		float clamped = Math.max(-1.5f, Math.min(1.5f, offset));
		// A right-side image pivots on its left edge and a left-side one on its right edge, so the
		// inner edge stays near the centre.
		setPivotX(clamped > 0 ? 0 : getWidth());
		setPivotY(getHeight() / 2f);
		setRotationY(-clamped * MAX_DEGREE);
		// At offset 1 the image turns -45 degrees and scales to 0.75; past 2 it is hidden.
		float scale = Math.max(MIN_SCALE, 1f - Math.abs(clamped) * (1f - MIN_SCALE));
		setScaleX(scale);
		setScaleY(scale);
		setAlpha(Math.abs(offset) > 2f ? 0f : 1f);
	}
}
