// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): ILoadingLayout.
package com.handmark.pulltorefresh.library;

/**
 * The texts of a loading layout (the label above or below the refreshable view).
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
