/*
 * Stand-in for com.handmark.pulltorefresh.library PullToRefreshBase: a vertical LinearLayout
 * holding a header TextView, the real refreshable view (ListView / GridView) and a footer
 * TextView. Pulling the content down at its top (or up at its end), far enough, and letting go
 * shows the refreshing text and calls the OnRefreshListener(2); onRefreshComplete() hides it
 * again. setRefreshing() starts the same refresh from code.
 */
package com.handmark.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * The library's Mode also has a MANUAL_REFRESH_ONLY value, which this stub leaves out.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeader() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooter() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pull distance is halved, like a rubber band. */
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	private final int refreshThreshold;

	private Mode mode = Mode.PULL_FROM_START;
	private boolean refreshing = false;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private float initialY, lastY;
	private boolean pullingStart, pullingEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerLayout = new LoadingLayout(context, "Pull down to refresh");
		footerLayout = new LoadingLayout(context, "Pull up to load more");
		refreshableView = createRefreshableView(context, attrs);

		addView(headerLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content is scrolled to its very top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the content is scrolled to its very end. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? headerLayout : null;
		final LoadingLayout end = includeEnd ? footerLayout : null;
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (start != null) start.setLastUpdatedLabel(label);
				if (end != null) end.setLastUpdatedLabel(label);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (start != null) start.setPullLabel(pullLabel);
				if (end != null) end.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (start != null) start.setRefreshingLabel(refreshingLabel);
				if (end != null) end.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (start != null) start.setReleaseLabel(releaseLabel);
				if (end != null) end.setReleaseLabel(releaseLabel);
			}
		};
	}

	/** Shows the header as refreshing and calls the listener, as a finished pull down would. */
	public final void setRefreshing() {
		if (!refreshing && mode != Mode.DISABLED) {
			startRefresh(true);
		}
	}

	/** Ends the refresh: the header/footer are hidden again. */
	public final void onRefreshComplete() {
		refreshing = false;
		headerLayout.hide();
		footerLayout.hide();
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		LoadingLayout layout = fromStart ? headerLayout : footerLayout;
		layout.showRefreshing(refreshThreshold);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches pass straight to the content here, whereas the library by
		// default eats move events during a refresh unless scrolling while refreshing is enabled.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = ev.getY();
				pullingStart = pullingEnd = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - initialY;
				if (dy > touchSlop && mode.showHeader() && isReadyForPullStart()) {
					pullingStart = true;
					lastY = ev.getY();
					return true;
				}
				if (-dy > touchSlop && mode.showFooter() && isReadyForPullEnd()) {
					pullingEnd = true;
					lastY = ev.getY();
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
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Content that does not take the touch (e.g. an empty list) still lets a pull start.
				initialY = lastY = ev.getY();
				pullingStart = pullingEnd = false;
				return true;
			case MotionEvent.ACTION_MOVE: {
				float dy = ev.getY() - initialY;
				if (!pullingStart && !pullingEnd) {
					if (dy > touchSlop && mode.showHeader() && isReadyForPullStart()) {
						pullingStart = true;
					} else if (-dy > touchSlop && mode.showFooter() && isReadyForPullEnd()) {
						pullingEnd = true;
					}
				}
				lastY = ev.getY();
				if (pullingStart) {
					headerLayout.pullTo((int) (Math.max(0, dy) / FRICTION), refreshThreshold);
				} else if (pullingEnd) {
					footerLayout.pullTo((int) (Math.max(0, -dy) / FRICTION), refreshThreshold);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float dy = lastY - initialY;
				boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (pullingStart) {
					if (up && dy / FRICTION >= refreshThreshold) {
						startRefresh(true);
					} else {
						headerLayout.hide();
					}
				} else if (pullingEnd) {
					if (up && -dy / FRICTION >= refreshThreshold) {
						startRefresh(false);
					} else {
						footerLayout.hide();
					}
				}
				pullingStart = pullingEnd = false;
				return true;
			}
			default:
				return true;
		}
	}

	/** One header or footer: a TextView showing the label for its state and the last update. */
	private static class LoadingLayout {
		/**
		 * The library's header and footer also hold an indicator image and a progress spinner;
		 * here there is only this text.
		 */
		final TextView view;
		private CharSequence pullLabel;
		private CharSequence releaseLabel = "Release to refresh";
		private CharSequence refreshingLabel = "Loading...";
		private CharSequence lastUpdatedLabel;
		private CharSequence current;

		LoadingLayout(Context context, String pullLabel) {
			this.pullLabel = pullLabel;
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.GRAY);
			current = pullLabel;
			show();
		}

		void pullTo(int height, int threshold) {
			current = height >= threshold ? releaseLabel : pullLabel;
			show();
			setHeight(height);
		}

		void showRefreshing(int height) {
			current = refreshingLabel;
			show();
			setHeight(height);
		}

		void hide() {
			current = pullLabel;
			show();
			setHeight(0);
		}

		/**
		 * The height changes at once here, whereas the library smooth-scrolls the header or footer
		 * into and out of view.
		 */
		private void setHeight(int height) {
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			if (lp != null && lp.height != height) {
				lp.height = height;
				view.setLayoutParams(lp);
			}
		}

		private void show() {
			if (lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
				view.setText(current + "\n" + lastUpdatedLabel);
			} else {
				view.setText(current);
			}
		}

		void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			show();
		}

		void setPullLabel(CharSequence label) {
			if (current == pullLabel) current = label;
			pullLabel = label;
			show();
		}

		void setRefreshingLabel(CharSequence label) {
			if (current == refreshingLabel) current = label;
			refreshingLabel = label;
			show();
		}

		void setReleaseLabel(CharSequence label) {
			if (current == releaseLabel) current = label;
			releaseLabel = label;
			show();
		}
	}
}
