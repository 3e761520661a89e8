/*
 * A page transformer that scales pages from 1 down to 0.85 and fades them from 1 down to 0.5 as
 * they leave the centre, and hides pages more than one width away.
 */
package com.smarthome.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页效果：离开中间的页面缩小并变淡。
 */
public class PageZoomAnimator implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();
		if (position < -1 || position > 1) {
			// 屏幕外的页面
			page.setAlpha(0f);
		} else {
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				// Shifts the shrunken page back toward the centre to narrow the gap that scaling
				// leaves.
				page.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				page.setTranslationX(-horzMargin + vertMargin / 2);
			}
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			// Alpha follows scale linearly: at position 0.1 the scale is 0.9 and alpha is 0.5 +
			// (0.05/0.15)*0.5 ≈ 0.67.
			page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
