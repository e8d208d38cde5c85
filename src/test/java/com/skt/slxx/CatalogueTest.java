/*
 * Robolectric tests for the video catalogue: the home and ranking lists loaded at start,
 * pull-to-refresh, search results, and the play count recorded when a video is opened. Each test
 * starts from server data reset through TestSupport.admin. start() builds MainActivity and waits
 * for the signed-in user and the home list. tab() pages to the ranking fragment and waits for the
 * chosen tab's list. Asynchronous work is awaited with TestSupport.idleUntil, and its boolean
 * result is asserted so that a timeout fails the test.
 */
package com.skt.slxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.main.SearchResultActivity;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.show.videoShow.VideoFragmentGrid;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsListView;
import org.robolectric.shadows.ShadowToast;

/** The catalogue loads at start, search, and the play count. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/**
	 * Every test here builds at least one MainActivity through start() or directly, so the home
	 * page's timers are stopped after each test.
	 */
	@After
	public void stopHomeTimers() {
		TestSupport.stopHomeTimers();
	}

	/**
	 * Resetting the server data matters for openingAVideoRecordsItsPlayCount, whose server-side
	 * play count would otherwise carry over between runs.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.admin("/admin/reset");
	}

	/** MainActivity with the user and the home list in. */
	private static MainActivity start() {
		// setup() takes the activity through create, start and resume. The wait then needs both a
		// nonzero user id and a non-empty home list, for up to 10000 ms.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().user.id != 0
				&& !a.homeFragment.videoList.isEmpty(), 10000));
		return a;
	}

	/** The ranking tab at position i, shown and loaded. */
	private static VideoFragment tab(MainActivity a, int i) {
		// Page 1 of the main pager is the ranking fragment, and its own pager_rank pager holds one
		// tab per category.
		a.pager.setCurrentItem(1);
		ViewPager pager = (ViewPager) a.rankingFragment.getView().findViewById(R.id.pager_rank);
		pager.setCurrentItem(i);
		// Because the condition is never true, idleUntil runs for its whole 100 ms, which gives
		// the pager time to attach the page just selected.
		TestSupport.idleUntil(() -> false, 100);
		// instantiateItem is used only to get the fragment at position i, whose list is then
		// awaited for up to 10 s.
		VideoFragment f = (VideoFragment) pager.getAdapter().instantiateItem(pager, i);
		assertTrue(TestSupport.idleUntil(() -> !f.videoList.isEmpty(), 10000));
		return f;
	}

	@Test
	public void startLoadsUserHomeAndEachRankingTabItsOwnVideos() {
		MainActivity a = start();
		assertEquals("0", MyAppData.getInst().user.isVip);
		for (VideoInfo v : a.homeFragment.videoList)
			assertEquals(3, v.videoTypeMain); // the home list is type 5 (其他)
		// titles and mains are paired by index: tab i must be titled titles[i] and hold only
		// videos whose videoTypeMain is mains[i]. The value -1 marks the 热门 tab, which has no type
		// and is checked for order instead.
		String[] titles = { "热门", "电影", "秀豆区", "其他", "图片" };
		int[] mains = { -1, 0, 2, 3, 6 };
		ViewPager pager = (ViewPager) a.rankingFragment.getView().findViewById(R.id.pager_rank);
		for (int i = 0; i < titles.length; i++) {
			VideoFragment f = tab(a, i);
			List<VideoInfo> list = f.videoList;
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
			// 排行 tapped again scrolls the tab shown to the top
			a.findViewById(R.id.main_tab_rank).performClick();
			// The tab title is the assertion message, so a failure names the tab being checked.
			assertEquals(titles[i], 1, ((ShadowAbsListView) Shadow.extract(((VideoFragmentGrid) f)
					.mPullRefreshGridView.getRefreshableView())).getSmoothScrolledPosition());
			// For example, with i = 1 every video in 电影 must have type 0. With i = 0 each pair
			// (k-1, k) must have a play count that never rises, so the hot list is sorted by
			// playCount from high to low.
			for (int k = 0; k < list.size(); k++) {
				if (mains[i] >= 0)
					assertEquals(titles[i] + " " + list.get(k).title, mains[i], list.get(k).videoTypeMain);
				else if (k > 0)
					assertTrue(list.get(k - 1).playCount >= list.get(k).playCount);
			}
		}
		// The movie tab holds exactly 4 videos and the hot tab more than 10, so the two lists can
		// be told apart by size after the reorder below.
		assertEquals(4, tab(a, 1).videoList.size());
		assertTrue(tab(a, 0).videoList.size() > 10);
		// the server's categories in another order: each tab shows its new title's list
		MyAppData.getInst().videoTypePages = new String[] { "电影", "热门", "秀豆区", "其他", "图片" };
		// updateUserInfo rebuilds the tabs from videoTypePages. Position 0 is then titled 电影 and
		// must hold the 4-video movie list, which shows the list follows the title and not the
		// position.
		a.updateUserInfo();
		assertEquals("电影", pager.getAdapter().getPageTitle(0));
		assertEquals(4, tab(a, 0).videoList.size());
	}

	@Test
	public void pullReloadsTheList() {
		MainActivity a = start();
		VideoFragmentGrid hot = (VideoFragmentGrid) tab(a, 0);
		int n = hot.videoList.size();
		// Clearing the list first means the size check below only passes if the refresh refills it
		// from the server.
		hot.videoList.clear();
		hot.mPullRefreshGridView.setRefreshing();
		assertTrue(TestSupport.idleUntil(() -> !hot.mPullRefreshGridView.isRefreshing(), 10000));
		assertEquals(n, hot.videoList.size());
	}

	@Test
	public void serverDownSaysNetworkErrorAndPullEnds() {
		// The app's requests go through the proxy port named here. Setting it to 1 makes them
		// fail, and the saved value is restored in finally so later tests reach the server again.
		String port = System.getProperty("http.proxyPort");
		try {
			MainActivity a = start();
			VideoFragmentGrid hot = (VideoFragmentGrid) tab(a, 0);
			int n = hot.videoList.size();
			System.setProperty("http.proxyPort", "1");
			hot.mPullRefreshGridView.setRefreshing();
			assertTrue(TestSupport.idleUntil(() -> !hot.mPullRefreshGridView.isRefreshing(), 10000));
			assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
			// A failed refresh must leave the list already shown untouched.
			assertEquals(n, hot.videoList.size());
			// a start with the server down: no list, no crash
			ShadowToast.reset();
			// A second MainActivity is built while requests still fail, to check a cold start that
			// never gets its data.
			MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(TestSupport.idleUntil(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// The extra 2500 ms lets any delayed work after the error toast run before the list
			// and finishing state are checked.
			TestSupport.idleUntil(() -> false, 2500);
			assertTrue(b.homeFragment.videoList.isEmpty());
			assertFalse(b.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Types the keyword and presses search. It returns null when no activity was started, which is
	 * the empty-keyword case. Otherwise it waits until there are results or the empty-result view
	 * tv1 shows.
	 */
	private static SearchResultActivity search(MainActivity a, String keyword) {
		((EditText) a.findViewById(R.id.main_search_et)).setText(keyword);
		a.findViewById(R.id.main_search_btn).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		if (intent == null)
			return null;
		// The started intent must target SearchResultActivity before it is used to build that
		// activity.
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		View empty = s.findViewById(R.id.tv1);
		assertTrue(TestSupport.idleUntil(() -> s.videoFragment.videoList.size() > 0
				|| empty.getVisibility() == View.VISIBLE, 10000));
		return s;
	}

	@Test
	public void searchShowsTheMatchingVideos() {
		SearchResultActivity s = search(start(), "秀豆");
		List<VideoInfo> list = s.videoFragment.videoList;
		// The seeded data has exactly three titles containing the keyword, and the grid adapter
		// must show the same three.
		assertEquals(3, list.size());
		for (VideoInfo v : list)
			assertTrue(v.title, v.title.contains("秀豆"));
		GridView grid = ((VideoFragmentGrid) s.videoFragment).mPullRefreshGridView.getRefreshableView();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.GONE, s.findViewById(R.id.tv1).getVisibility());
		// a removal reported for the first entry drops it
		VideoInfo first = list.get(0);
		// list is the fragment's own videoList, so the removal is seen through it. The argument
		// "0" names the first entry, and the list drops from 3 to 2 entries.
		s.removeVideoComplete("0");
		assertEquals(2, list.size());
		assertFalse(list.contains(first));
	}

	@Test
	public void searchWithoutMatchShowsEmptyMessageAndEmptyKeywordSearchesNothing() {
		MainActivity a = start();
		SearchResultActivity s = search(a, "没有这个");
		TextView empty = (TextView) s.findViewById(R.id.tv1);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("抱歉，无相关内容，请更换搜索关键词", empty.getText().toString());
		assertTrue(s.videoFragment.videoList.isEmpty());
		// A keyword of only spaces starts no activity, so search returns null, and the toast asks
		// for input instead.
		assertNull(search(a, "  "));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingAVideoRecordsItsPlayCount() {
		MainActivity a = start();
		GridView grid = (GridView) a.homeFragment.getView().findViewById(R.id.pull_refresh_grid);
		// The grid's children exist only after layout, so the test waits for at least one before
		// clicking the first image.
		assertTrue(TestSupport.idleUntil(() -> grid.getChildCount() > 0, 10000));
		VideoInfo first = a.homeFragment.videoList.get(0);
		int before = first.playCount;
		grid.getChildAt(0).findViewById(R.id.img).performClick();
		Intent intent = TestSupport.nextIntent(a, VideoEffectShowActivity.class, 3000);
		// Opening a video stores it as curVideoInfo before the player starts. The player then adds
		// one to that same object's playCount.
		assertEquals(first, MyAppData.getInst().curVideoInfo);
		Robolectric.buildActivity(VideoEffectShowActivity.class, intent).setup();
		assertTrue(TestSupport.idleUntil(() -> first.playCount == before + 1, 10000));
		// the server counted it too: the refreshed home list shows the new count
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.homeFragment.getView().findViewById(R.id.scrollView);
		scroll.setRefreshing();
		// The refresh counts as done when the home list holds new objects, that is, when its first
		// element is no longer first.
		assertTrue(TestSupport.idleUntil(() -> a.homeFragment.videoList.size() > 0
				&& a.homeFragment.videoList.get(0) != first, 10000));
		// Matching by id finds the reloaded copy of the opened video, whose server count must also
		// be before + 1.
		for (VideoInfo v : a.homeFragment.videoList)
			if (v.id == first.id)
				assertEquals(before + 1, v.playCount);
	}

	@Test
	public void fourthGalleryImageOpensTheFourthMovie() {
		MainActivity a = start();
		// Loading the movie ranking tab first makes sure the movie list is in place before the
		// gallery is clicked.
		tab(a, 1);
		AdapterView<?> gallery = (AdapterView<?>) a.homeFragment.getView().findViewById(R.id.myGallery);
		// The position is 100 times Constants.IMAGES.length plus 3, so a gallery that wraps by
		// IMAGES.length reads it as index 3, the fourth image. For example, with 5 images the
		// position is 503.
		gallery.performItemClick(null, Constants.IMAGES.length * 100 + 3, 0);
		Intent intent = TestSupport.nextIntent(a, VideoEffectShowActivity.class, 3000);
		assertEquals(0, MyAppData.getInst().curVideoInfo.videoTypeMain);
		assertEquals("电影片段四", MyAppData.getInst().curVideoInfo.title);
	}
}
