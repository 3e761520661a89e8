/*
 * A list row whose content view can be dragged left to uncover a strip of two buttons placed just
 * past its right edge. onInterceptTouchEvent takes over a gesture once it moves mostly sideways
 * past the touch slop. onTouchEvent then follows the finger by changing scrollX within 0 and the
 * strip's width, and on release settles the row with a Scroller. computeScroll moves the view
 * frame by frame during a settle. Each drag start and each settle is reported to the
 * OnSlideListener, and the static isMove flag is shared by all rows.
 */
package com.smarthome.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixroto.activity.R;

/**
 * 可左滑的列表行：左边是 setContentView 给的内容，右边藏着“刷新”(R.id.refresh) 和“删除”(R.id.delete) 两个按钮。
 * 向左滑开后状态为 SLIDE_STATUS_ON，shrink() 收回。
 */
public class SwipeItemView extends ViewGroup {

	/**
	 * Status values passed to OnSlideListener.onSlide: OFF when a settle heads back to 0,
	 * START_SCROLL when a drag begins, and ON when a settle heads to the full strip width.
	 */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	/** 正在横向滑动时为 true，行的点击事件据此忽略滑动产生的点击 */
	public static boolean isMove = false;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private static final int BUTTON_WIDTH_DP = 70;

	private View contentView;
	private final LinearLayout holder;
	private final Scroller scroller;
	private final int touchSlop;
	private OnSlideListener onSlideListener;

	private float downX, downY, lastX;
	private boolean dragging = false;

	public SwipeItemView(Context context) {
		this(context, null);
	}

	public SwipeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Each button is 70 dp rounded to the nearest pixel; at density 2 this is (int) 140.5 =
		// 140 px, so the measured strip is 280 px wide.
		int buttonWidth = (int) (BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		holder = new LinearLayout(context);
		holder.setOrientation(LinearLayout.HORIZONTAL);
		holder.addView(makeButton(context, R.id.refresh, R.string.swipe_refresh, Color.parseColor("#C7C7CC")),
				new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));
		holder.addView(makeButton(context, R.id.delete, R.string.swipe_delete, Color.parseColor("#FF3B30")),
				new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));
		addView(holder);
	}

	private TextView makeButton(Context context, int id, int textId, int bgColor) {
		TextView tv = new TextView(context);
		tv.setId(id);
		tv.setText(textId);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(bgColor);
		return tv;
	}

	public void setContentView(View view) {
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		// Index 0 keeps the content ahead of the button strip among the children, so the strip
		// stays the last child.
		addView(view, 0);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.onSlideListener = listener;
	}

	/** 收回已滑开的按钮 */
	public void shrink() {
		// Scrolls only when the buttons are at least partly open, so shrinking a closed row
		// reports nothing to the listener.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	private int holderWidth() {
		return holder.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (contentView != null) {
			// The content takes exactly the given width and a WRAP_CONTENT height under the
			// parent's height spec; its measured height becomes the row's height.
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			height = contentView.getMeasuredHeight();
		}
		// The strip measures its width from the buttons' fixed widths and is forced to the
		// content's height, so holderWidth() is only valid after a measure pass.
		holder.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (contentView != null) {
			contentView.layout(0, 0, width, height);
		}
		// The strip starts at x = width, outside the visible area; a positive scrollX slides both
		// children left and brings it into view.
		holder.layout(width, 0, width + holder.getMeasuredWidth(), height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				isMove = false;
				// A new touch stops a running settle, so the next drag begins from wherever the
				// row currently sits.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// Only a move wider than the touch slop and more horizontal than vertical is taken
				// from the children; returning true sends the rest of the gesture to onTouchEvent.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					startDrag(ev.getX());
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	private void startDrag(float x) {
		dragging = true;
		isMove = true;
		lastX = x;
		if (getParent() != null) {
			// Keeps an enclosing scrolling list from taking the gesture back once a sideways drag
			// has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				isMove = false;
				// Returning true on DOWN keeps the later events of the gesture coming here.
				return true;
			case MotionEvent.ACTION_MOVE:
				// When a gesture reaches onTouchEvent without passing the intercept check, the
				// same slop test starts the drag here; smaller moves are consumed without
				// scrolling.
				if (!dragging) {
					float dx = ev.getX() - downX;
					if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
						startDrag(ev.getX());
					} else {
						return true;
					}
				}
				// Moving the finger left raises scrollX by the distance since the last event,
				// clamped to 0..strip width. For example, scrollX 100, lastX 300 and new x 260
				// give 140, and with a 280 px strip a result of 320 is cut to 280.
				int newScroll = (int) (getScrollX() + (lastX - ev.getX()));
				newScroll = Math.max(0, Math.min(holderWidth(), newScroll));
				scrollTo(newScroll, 0);
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					// On release the row snaps to the nearer end: with a 280 px strip, 141 opens
					// it fully and 140 closes it.
					smoothScrollTo(getScrollX() > holderWidth() / 2 ? holderWidth() : 0);
				}
				return true;
			default:
				return true;
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// The duration is twice the distance in milliseconds plus one, so it is at least 1 even
		// when the row already sits at destX; for example, 280 px takes 561 ms. The listener hears
		// the target status as the settle starts.
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 2 + 1);
		invalidate();
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, destX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each draw moves the row to its current position and asks for
		// another frame; once it finishes, no more frames are requested.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
