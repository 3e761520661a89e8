/*
 * Stand-in for com.handmark.pulltorefresh.library PullToRefreshGridView: PullToRefreshBase
 * around a real GridView.
 */
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return AbsListViews.isAtTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return AbsListViews.isAtEnd(getRefreshableView());
	}
}
