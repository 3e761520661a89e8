/*
 * Stand-in for com.handmark.pulltorefresh.library ILoadingLayout: the texts a pull-to-refresh
 * header/footer shows while pulling, once pulled far enough, while refreshing, and when it was
 * last updated.
 */
package com.handmark.pulltorefresh;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
