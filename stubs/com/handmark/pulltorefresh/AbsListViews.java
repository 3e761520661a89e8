/*
 * Stand-in helper for the com.handmark.pulltorefresh stand-in: tells whether a list or grid is
 * scrolled to its top or its end.
 */
package com.handmark.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

final class AbsListViews {
	private AbsListViews() {
	}

	static boolean isAtTop(AbsListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		View first = view.getChildAt(0);
		return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
	}

	static boolean isAtEnd(AbsListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
