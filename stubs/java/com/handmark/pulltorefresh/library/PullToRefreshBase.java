// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): PullToRefreshBase.
// A small working version: a header label, the refreshable view and a footer label in a vertical
// LinearLayout; dragging down at the top (or up at the bottom) past a threshold and releasing
// calls the listener and shows the refreshing label until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The finger moves FRICTION px for each px the label is pulled. */
	static final float FRICTION = 2.0f;
	/** Pull distance (after friction) past which a release refreshes. */
	static final int PULL_THRESHOLD_DP = 40;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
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

	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private final T mRefreshableView;
	private final LoadingLabel mHeaderLayout;
	private final LoadingLabel mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	/** Direction of the current pull or refresh: true = from the start (top). */
	private boolean mPullFromStart = true;
	private boolean mIsBeingDragged;
	private float mInitialX, mInitialY;
	private final int mTouchSlop;
	private final float mThreshold;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;

		// The XML attributes (numColumns, spacing ...) belong to the inner view; its id must not
		// shadow ours.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);

		mHeaderLayout = new LoadingLabel(context, "下拉刷新", "松开刷新", "正在加载...");
		mFooterLayout = new LoadingLabel(context, "上拉加载", "松开加载", "正在加载...");
		addViewInternal(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addViewInternal(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Makes the view that is pulled (the grid, the scroll view). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view is scrolled to its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view is scrolled to its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Children from XML go into the refreshable view (the one child of a ScrollView), as the
	 * library does. The header, view and footer are added through addViewInternal.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			if (mState != State.REFRESHING)
				reset();
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		List<LoadingLabel> layouts = new ArrayList<LoadingLabel>();
		if (includeStart)
			layouts.add(mHeaderLayout);
		if (includeEnd)
			layouts.add(mFooterLayout);
		return new LoadingLayoutProxy(layouts);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** Starts a refresh from code, as a pull from the start would (from the end in PULL_FROM_END). */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			mPullFromStart = mMode != Mode.PULL_FROM_END;
			startRefreshing();
		}
	}

	/** Ends the refresh: the labels go away. */
	public final void onRefreshComplete() {
		if (isRefreshing())
			reset();
	}

	private boolean isPullToRefreshEnabled() {
		return mMode.permitsPullFromStart() || mMode.permitsPullFromEnd();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled())
			return false;
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			if (mIsBeingDragged)
				return true;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
			return true;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRefreshing())
					checkStartDrag(event);
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing())
			return false;

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch.
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				return (mMode.permitsPullFromStart() && isReadyForPullStart())
						|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged)
					checkStartDrag(event);
				if (mIsBeingDragged) {
					pullEvent(event.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(event.getY()) >= mThreshold) {
						startRefreshing();
					} else {
						reset();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void checkStartDrag(MotionEvent event) {
		final float dy = event.getY() - mInitialY;
		final float dx = event.getX() - mInitialX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mPullFromStart = true;
				mIsBeingDragged = true;
			} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mPullFromStart = false;
				mIsBeingDragged = true;
			}
		}
	}

	private float pullDistance(float y) {
		final float dy = mPullFromStart ? y - mInitialY : mInitialY - y;
		return Math.max(0, dy) / FRICTION;
	}

	private void pullEvent(float y) {
		final float distance = pullDistance(y);
		mState = distance >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		LoadingLabel label = mPullFromStart ? mHeaderLayout : mFooterLayout;
		label.setMinHeight((int) distance);
		label.show(mState);
	}

	private void startRefreshing() {
		mState = State.REFRESHING;
		LoadingLabel label = mPullFromStart ? mHeaderLayout : mFooterLayout;
		(mPullFromStart ? mFooterLayout : mHeaderLayout).hide();
		label.setMinHeight(0);
		label.show(State.REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullFromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	private void reset() {
		mState = State.RESET;
		mIsBeingDragged = false;
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	/** A loading layout: one label whose text follows the pull state. */
	static class LoadingLabel extends TextView implements ILoadingLayout {
		private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel, mLastUpdatedLabel;
		private State mShown = State.RESET;

		LoadingLabel(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			mPullLabel = pull;
			mReleaseLabel = release;
			mRefreshingLabel = refreshing;
			setGravity(Gravity.CENTER);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setTextColor(Color.GRAY);
			setVisibility(View.GONE);
		}

		void show(State state) {
			mShown = state;
			CharSequence text = state == State.REFRESHING ? mRefreshingLabel
					: state == State.RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel;
			if (!TextUtils.isEmpty(mLastUpdatedLabel))
				text = text + "\n" + mLastUpdatedLabel;
			setText(text);
			setVisibility(View.VISIBLE);
		}

		void hide() {
			mShown = State.RESET;
			setMinHeight(0);
			setVisibility(View.GONE);
		}

		private void update() {
			if (mShown != State.RESET)
				show(mShown);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			update();
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			update();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			update();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			update();
		}
	}

	/** Passes each label to the chosen loading layouts. */
	static class LoadingLayoutProxy implements ILoadingLayout {
		private final List<LoadingLabel> mLayouts;

		LoadingLayoutProxy(List<LoadingLabel> layouts) {
			mLayouts = layouts;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLabel l : mLayouts)
				l.setLastUpdatedLabel(label);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLabel l : mLayouts)
				l.setPullLabel(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLabel l : mLayouts)
				l.setRefreshingLabel(refreshingLabel);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLabel l : mLayouts)
				l.setReleaseLabel(releaseLabel);
		}
	}
}
