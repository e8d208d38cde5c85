/*
 * Keeps a row of TextView tabs in a horizontal scroll view in step with a ViewPager. setViewPager
 * puts the inner PageListener on the pager and a DataSetObserver on its adapter, and
 * notifyDataSetChanged rebuilds the tabs from the page titles. As the pager moves, PageListener
 * updates currentPosition, currentPositionOffset and selectedPosition, scrolls the strip and
 * invalidates; onDraw reads those fields to place the indicator. Each pager callback is then
 * passed on to the listener from setOnPageChangeListener. Nothing is shown until setViewPager has
 * been called, because notifyDataSetChanged returns early without a pager.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page title of a ViewPager, with an indicator line under the current tab that
 * follows the paging. Clicking a tab selects its page; the titles are read again whenever the
 * pager's adapter reports a change.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	/**
	 * Runs when the adapter's notifyDataSetChanged is called, so the tabs are rebuilt without a
	 * manual call here.
	 */
	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};
	private ViewPager.OnPageChangeListener delegatePageListener;
	private ViewPager pager;
	private PagerAdapter observedAdapter;

	private int tabCount;
	/**
	 * currentPosition is the page at the left of a swipe and, with currentPositionOffset, places
	 * the line. selectedPosition picks the tab that gets selectedTextColor. The two can differ
	 * while a swipe is moving.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	/**
	 * Last target passed to scrollTo, so repeated calls with the same value do no work.
	 */
	private int lastScrollX = 0;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor = 0xFF666666;
	private int indicatorHeight;
	private int scrollOffset;
	private boolean shouldExpand = false;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int tabPadding;
	private int tabTextSize;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		// onDraw must run to paint the indicator, so drawing is switched on for this container.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// The dp and sp sizes are turned into pixels once. At density 2 the line is 6 px, the
		// scroll offset 104 px and the padding 32 px.
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		scrollOffset = (int) (52 * density);
		tabPadding = (int) (16 * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());
		rectPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Binds the strip to the pager; the pager must already have its adapter.
	 */
	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Removes the listener from any earlier pager, so only the newly bound pager drives the
		// strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		observeAdapter(pager.getAdapter());
		notifyDataSetChanged();
	}

	private void observeAdapter(PagerAdapter adapter) {
		// Registering the same observer twice on an adapter's DataSetObservable throws
		// IllegalStateException, so an unchanged adapter is left as is.
		if (observedAdapter == adapter) {
			return;
		}
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(adapterObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(adapterObserver);
		}
	}

	/**
	 * 页面监听器（标签条自己也要监听，所以由它转发）
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Rebuilds the tabs from the adapter's page titles.
	 */
	public void notifyDataSetChanged() {
		if (pager == null) {
			return;
		}
		PagerAdapter adapter = pager.getAdapter();
		// Picks up an adapter that was set on the pager after binding.
		observeAdapter(adapter);
		tabsContainer.removeAllViews();
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		// Both positions go back to the pager's current page and the offset is cleared, so the
		// line sits under one whole tab.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
		// Tab lefts are only known after layout, so scrolling to the current tab waits for the
		// next global layout. The listener removes itself so it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (pager != null) {
					currentPosition = pager.getCurrentItem();
					scrollToChild(currentPosition, 0);
				}
			}
		});
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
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
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The container was just cleared and tabs are added in page order, so the child index
		// equals the page index, which onDraw and scrollToChild rely on.
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
			}
			// Params are reset on every existing child, so setShouldExpand also applies to tabs
			// already shown. With expand, width 0 and weight 1 share the width equally; otherwise
			// each tab wraps its text.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
			if (shouldExpand) {
				lp.width = 0;
				lp.weight = 1.0f;
			} else {
				lp.width = LayoutParams.WRAP_CONTENT;
				lp.weight = 0f;
			}
			v.setLayoutParams(lp);
		}
	}

	// 滚动使当前标签留在可见区域
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		// For example, a tab left of 300 with offset 40 and scrollOffset 104 scrolls to 236,
		// keeping the tab 104 px from the edge. The first tab with no offset scrolls to 0 instead
		// of a negative value.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		final int height = getHeight();
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// 滑动中，指示线在两个标签间插值
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The offset is the swiped fraction of the current tab's width, so the strip
				// scrolls in step with the pages.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager comes to rest, the strip snaps to the exact left of the current
				// tab.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// While a swipe is still moving, currentPosition stays as onPageScrolled set it, so
			// the line keeps following the pages; only the text colours switch now.
			if (currentPositionOffset == 0f) {
				currentPosition = position;
			}
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setScrollOffset(int scrollOffsetPx) {
		this.scrollOffset = scrollOffsetPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}
}
