/*
 * Checks that launching MainActivity in Robolectric brings up the home page. Before each test the
 * stub server's reset hook is called. The test waits up to ten seconds for the home grid to fill,
 * then collects every shown text. After each test the home timers are stopped, so nothing posts
 * into the next test.
 */
package com.skt.slxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.skt.slxx.show.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts at its launcher activity and its home page shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopHomeTimers() {
		TestSupport.stopHomeTimers();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.admin("/admin/reset");
	}

	@Test
	public void launcherShowsTheHomePageWithItsVideos() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) activity.homeFragment.getView().findViewById(R.id.pull_refresh_grid);
		assertTrue(TestSupport.idleUntil(
				() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null && grid.getAdapter().getCount() > 0,
				10000));
		assertEquals(0, activity.pager.getCurrentItem());
		List<String> texts = new ArrayList<String>();
		TestSupport.shownTexts(activity.getWindow().getDecorView(), texts);
		// The collected texts are the failure message, so a miss shows what was actually on
		// screen.
		assertTrue(texts.toString(), texts.contains("我的来电秀") && texts.contains("好友来电秀") && texts.contains("名片"));
	}
}
