/*
 * A tab bar for a ViewPager. setViewPager requires an adapter, registers PageListener and builds
 * one clickable TextView per page title inside the single horizontal container. PageListener
 * copies the pager's scroll position into currentPosition and currentPositionOffset and scrolls
 * the strip. onDraw uses those two fields to draw the indicator under the current tab, sliding it
 * toward the next tab. Tabs are built only in setViewPager, so later adapter changes are not
 * picked up.
 */
package com.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：第 0 个子控件是装着各页标题 TextView 的 LinearLayout，
 * 当前页下方画一条指示线，点标题切换页面。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The only child of this scroll view; each tab's index equals its child index.
	 */
	private final LinearLayout tabsContainer;
	private final LinearLayout.LayoutParams defaultTabLayoutParams;
	private final LinearLayout.LayoutParams expandedTabLayoutParams;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager pager;
	private int tabCount;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private boolean shouldExpand = false;
	private int indicatorHeight;
	private final int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets expanded tabs stretch across the full width, and
		// setWillNotDraw(false) is needed for onDraw to run on this container.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (16 * density);
		indicatorPaint.setColor(Color.parseColor("#FF666666"));

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 gives every tab an equal share of the width when shouldExpand
		// is on.
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title != null ? title.toString() : "");
		}
		// The indicator starts under the pager's current page rather than under tab 0.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// All tabs share one of the two LayoutParams instances, chosen by shouldExpand at the time
		// the tab is added.
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View tab = tabsContainer.getChildAt(i);
			// Reapplies params and padding to every existing tab; expanded tabs drop their side
			// padding because the weight already spaces them.
			tab.setLayoutParams(shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
			if (shouldExpand) {
				tab.setPadding(0, 0, 0, 0);
			} else {
				tab.setPadding(tabPadding, 0, tabPadding, 0);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
		requestLayout();
	}

	public void setIndicatorColorResource(int resId) {
		indicatorPaint.setColor(getResources().getColor(resId));
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		View child = tabsContainer.getChildAt(position);
		if (child != null) {
			// Scrolls so that the tab's left edge plus offset lines up with the strip's left edge.
			scrollTo(child.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There is nothing to draw in the layout editor or before any tabs exist.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// 滑动过程中，指示线在当前页和下一页之间插值
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend: at offset 0.25, with tabs spanning 0..200 and 200..300, left is 50 and
			// right is 225.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// Drawn along the bottom edge, indicatorHeight pixels tall; at density 3 the default is 9
		// px.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a scroll, position is the leftmost visible page, so currentPosition follows
			// the finger rather than the selection.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The strip scrolls by the same fraction of the current tab's width, so it tracks
				// the page swipe.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the strip snaps to the selected tab with no partial
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Applied only when the last scroll offset was 0; during a scroll, onPageScrolled
			// already sets currentPosition.
			if (currentPositionOffset == 0f) {
				currentPosition = position;
				invalidate();
			}
		}
	}
}
