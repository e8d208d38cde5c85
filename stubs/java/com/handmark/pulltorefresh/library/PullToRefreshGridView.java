// Stand-in for the pull-to-refresh library variant's PullToRefreshGridView (its grid is internal.HeaderGridView).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.internal.HeaderGridView;

public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new HeaderGridView(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		HeaderGridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		if (grid.getFirstVisiblePosition() != 0)
			return false;
		View first = grid.getChildAt(0);
		return first == null || first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		HeaderGridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		int lastVisible = grid.getLastVisiblePosition();
		if (lastVisible < adapter.getCount() - 1)
			return false;
		View last = grid.getChildAt(lastVisible - grid.getFirstVisiblePosition());
		return last != null && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
