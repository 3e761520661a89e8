/*
 * Lays out every child at the same centred spot and then places each one with translations. One
 * number drives position, rotation through Image3DView.setRotateData and stacking order: the
 * child's distance from currentIndex plus dragOffset, measured in item widths. A mostly horizontal
 * move past touch slop becomes a drag that accumulates dragOffset within limits, and on release
 * settle snaps to the nearest index and animates dragOffset back to 0. A GestureDetector fed from
 * both touch methods reports long presses on the centred child.
 */
package com.smarthome.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 3D 图片切换：子控件为 Image3DView，当前图片居中，两侧图片转向纵深。
 * 左右滑动切换到相邻图片并回调 OnImageSwitchListener，长按当前图片回调 OnCurrentImageLongClick。
 */
public class Image3DSwitchView extends ViewGroup {

	public interface OnImageSwitchListener {
		void onImageSwitch(int position);
	}

	public interface OnCurrentImageLongClick {
		void longClick(View clickedView);
	}

	/** 图片宽度占控件宽度的比例 */
	private static final float IMAGE_WIDTH_RATIO = 0.6f;

	/**
	 * Index of the centred child, kept within 0..childCount-1 by settle and mInvalidate.
	 */
	private int currentIndex = 0;
	/** 手指拖动的距离（像素），右拖为正 */
	private float dragOffset = 0f;
	private float downX, downY, lastX;
	private boolean dragging = false;
	private final int touchSlop;
	/**
	 * Snap animation started by settle; a new press cancels it.
	 */
	private ValueAnimator animator;
	private final GestureDetector gestureDetector;

	private OnImageSwitchListener onImageSwitchListener;
	private OnCurrentImageLongClick onCurrentImageLongClick;

	public Image3DSwitchView(Context context) {
		this(context, null);
	}

	public Image3DSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The distance a finger must move before a press counts as a drag rather than a tap or
		// long press.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector keep tracking the press, which
				// onLongPress needs.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View current = getChildAt(currentIndex);
				// Fires only when not dragging and when the press lies within the centred child's
				// left and right edges; the vertical position is not checked.
				if (!dragging && current != null && onCurrentImageLongClick != null
						&& e.getX() >= current.getLeft() && e.getX() <= current.getRight()) {
					onCurrentImageLongClick.longClick(current);
				}
			}
		});
	}

	public void setOnImageSwitchListener(OnImageSwitchListener listener) {
		this.onImageSwitchListener = listener;
	}

	public void setOnCurrentImageLongClick(OnCurrentImageLongClick listener) {
		this.onCurrentImageLongClick = listener;
	}

	/** 增删图片后重新排布 */
	public void mInvalidate() {
		// After removals, clamps currentIndex to the last child, or to 0 when there are no
		// children.
		if (currentIndex >= getChildCount()) {
			currentIndex = Math.max(0, getChildCount() - 1);
		}
		requestLayout();
		applyTransforms();
		invalidate();
	}

	private int itemWidth() {
		// One image is 60% of this view's width, and this width is also the drag distance that
		// equals one index step.
		return (int) (getWidth() * IMAGE_WIDTH_RATIO);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = (int) (width * IMAGE_WIDTH_RATIO);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is forced to exactly 60% of the available width and wraps its height; the
			// tallest child sets this view's height unless that height is fixed.
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			height = maxChildHeight + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// 所有图片都排在中间位置，横向位置由 translationX 决定
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			// A child taller than this view is cut to its height and centred vertically.
			int ch = Math.min(child.getMeasuredHeight(), height);
			int left = (width - cw) / 2;
			int top = (height - ch) / 2;
			child.layout(left, top, left + cw, top + ch);
		}
		applyTransforms();
	}

	private void applyTransforms() {
		int step = itemWidth();
		// Before the first layout the width is 0, so transforms wait until there is a size and
		// never divide by zero.
		if (step <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: with item width 600, currentIndex 2 and dragOffset -300, child 3 gets
			// offset 1 - 0.5 = 0.5 and moves 0.5*600*0.8 = 240 px right of centre.
			float offset = (i - currentIndex) + dragOffset / step;
			child.setTranslationX(offset * step * 0.8f);
			if (child instanceof Image3DView) {
				((Image3DView) child).setRotateData(offset);
			}
			// 离中心越近越靠上层
			child.setTranslationZ(-Math.abs(offset));
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Intercepts only when the horizontal travel passes touch slop and is larger than
				// the vertical travel, leaving vertical moves to other views.
				if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					// lastX restarts here, so the slop distance is not added to dragOffset.
					lastX = ev.getX();
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Touching during a snap stops the animation, and any new drag continues from the
				// current dragOffset.
				if (animator != null) {
					animator.cancel();
				}
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Once past slop, the parent is told not to intercept, so an enclosing scroller
				// cannot take the drag.
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					lastX = ev.getX();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					dragOffset += ev.getX() - lastX;
					lastX = ev.getX();
					// 两端不能拖出范围太多
					int step = itemWidth();
					// The drag may go only a third of an item past the first or last image. With 5
					// children, index 1 and step 600, dragOffset stays within -2000..800.
					float min = -(getChildCount() - 1 - currentIndex) * step - step / 3f;
					float max = currentIndex * step + step / 3f;
					dragOffset = Math.max(min, Math.min(max, dragOffset));
					applyTransforms();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					settle();
				}
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	/** 松手后按拖动距离决定停在哪一张，并回调切换 */
	private void settle() {
		int step = itemWidth();
		// Rounds the drag to whole steps, and a leftward drag (negative offset) moves forward. At
		// step 600, dragOffset -350 gives moved 1, while -250 gives 0.
		int moved = step > 0 ? Math.round(-dragOffset / step) : 0;
		// target is clamped to 0..childCount-1.
		int target = Math.max(0, Math.min(getChildCount() - 1, currentIndex + moved));
		// 目标位置对应的偏移
		final float endOffset = 0f;
		// Restates the drag relative to the new index so nothing jumps. From index 1 with
		// dragOffset -350, target 2 gives 250, which then animates to 0.
		final float startOffset = dragOffset + (target - currentIndex) * step;
		final boolean switched = target != currentIndex;
		currentIndex = target;
		dragOffset = startOffset;
		applyTransforms();
		animator = ValueAnimator.ofFloat(startOffset, endOffset);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dragOffset = (Float) animation.getAnimatedValue();
				applyTransforms();
			}
		});
		animator.start();
		// The listener hears only real index changes, and hears them at once while the animation
		// is still running.
		if (switched && onImageSwitchListener != null) {
			onImageSwitchListener.onImageSwitch(currentIndex);
		}
	}
}
