/*
 * Robolectric tests for the user's own videos: downloaded and DIY lists in LocalAndDiy, the choice
 * to set a video as the default ring or a friend's ring, deleting, DIY paging, choosing a local
 * video for contacts, and how picture, gif and frame-zip items are shown. setUp resets the server,
 * deletes the app's local directory and builds a MainActivity that the helpers share. download()
 * fetches one home video through the player. uploadDiy() puts a DIY video on the server directly.
 * item() finds a laid-out grid cell, and click() and longClick() assert that the view handled the
 * event.
 */
package com.skt.slxx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.*;
import com.skt.slxx.show.main.*;
import com.skt.slxx.show.userCenter.*;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.show.videoShow.VideoFragmentHasCommend;
import com.skt.slxx.tools.Tool;

import java.io.File;
import java.net.*;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My videos, the custom ring list, deleting, and LocalVideo. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
	/**
	 * Built fresh in setUp and used by download(), myVideos() and openPicture() as the starting
	 * screen.
	 */
	private MainActivity main;

	@After
	public void stopHomeTimers() {
		TestSupport.stopHomeTimers();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.admin("/admin/reset");
		// Removing the app directory clears downloaded files left by earlier tests, so the first
		// test starts with the empty local list.
		Tool.deleteDir(new File(Constants.APP_ABSOLUTE_PATH));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> !main.homeFragment.videoList.isEmpty(), 10000));
	}

	/** Downloads the first home video as the player's 设置来电秀 does, then forgets the default. */
	private VideoInfo download() {
		// The player reads the video to show from curVideoInfo, so it is set before the activity
		// is built.
		VideoInfo v = main.homeFragment.videoList.get(0);
		MyAppData.getInst().curVideoInfo = v;
		Activity p = Robolectric.buildActivity(VideoEffectShowActivity.class).setup().get();
		p.findViewById(R.id.setDefault).performClick();
		// The download counts as finished when a local path exists and list_download is empty
		// again.
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().getLocalVideoPath(v) != null
				&& MyAppData.getInst().list_download.isEmpty(), 10000));
		MyAppData.getInst().defaultVideoInfo = new VideoInfo();
		return v;
	}

	/** A DIY video of the seeded user, as an upload leaves it on the server. */
	private static void uploadDiy() throws Exception {
		// Proxy.NO_PROXY sends the request straight to the test server's local port, bypassing the
		// proxy the app's own requests use.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.server().getPort()
				+ "/dong/upload.php").openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		// The multipart body, with boundary b, has two parts: userId 1 and a file named d.zip
		// whose content is the three bytes of "zip".
		c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n1\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"d.zip\"\r\n\r\nzip\r\n--b--\r\n")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Waits up to 3000 ms for an activity of class cls started from from.
		return TestSupport.next(from, cls, 3000);
	}

	private LocalAndDiy myVideos() {
		// The myvideoRL row in the left menu opens LocalAndDiy.
		main.leftFragment.getView().findViewById(R.id.myvideoRL).performClick();
		return next(main, LocalAndDiy.class);
	}

	/** The laid-out item at position of the grid inside root. */
	private static View item(View root, int position) {
		View g = root.findViewById(R.id.pull_refresh_grid);
		// Some screens hold a PullToRefreshGridView under this id and others a plain AdapterView,
		// so the wrapper is unwrapped when present.
		AdapterView<?> grid = g instanceof PullToRefreshGridView ? ((PullToRefreshGridView) g).getRefreshableView()
				: (AdapterView<?>) g;
		// Position p is laid out once the grid has more than p children. For example, position 1
		// needs at least 2.
		assertTrue(TestSupport.idleUntil(() -> grid.getChildCount() > position, 5000));
		return grid.getChildAt(position);
	}

	private static void click(View v) {
		// performClick returns true only if a click listener ran, so a view without one fails
		// here. The 300 ms idle lets the click's effects settle.
		assertTrue(v.performClick());
		TestSupport.idleUntil(() -> false, 300);
	}

	private static void longClick(View v) {
		assertTrue(v.performLongClick());
		TestSupport.idleUntil(() -> false, 300);
	}

	@Test
	public void myVideosShowsBlanksThenListsAndTheRingListOffersDefaultOrFriends() throws Exception {
		LocalAndDiy empty = myVideos();
		// With nothing downloaded yet, the screen must show its relative_text_name message.
		assertTrue(TestSupport.idleUntil(() -> empty.findViewById(R.id.relative_text_name) != null
				&& empty.findViewById(R.id.relative_text_name).isShown(), 5000));
		VideoInfo v = download();
		uploadDiy();
		LocalAndDiy la = myVideos();
		// local_content and diy_content each hold a grid with the id pull_refresh_grid, so the DIY
		// grid is looked up inside diy_content.
		View diy = ((ViewGroup) la.findViewById(R.id.diy_content)).findViewById(R.id.pull_refresh_grid);
		assertTrue(TestSupport.idleUntil(() -> diy.isShown(), 5000));
		// a tap on a downloaded video offers 设置为来电秀 / 设置给好友
		click(item(la.findViewById(R.id.local_content), 0).findViewById(R.id.img));
		click(la.findViewById(R.id.friendRing));
		Intent friends = shadowOf(la).getNextStartedActivity();
		assertEquals(LinkmensRingActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(v.id, friends.getIntExtra("showVideoVistSelectVideoId", 0));
		// Once a choice is picked, its view is gone from the screen.
		assertNull(la.findViewById(R.id.friendRing));
		click(item(la.findViewById(R.id.local_content), 0).findViewById(R.id.img));
		click(la.findViewById(R.id.defaultRing));
		assertEquals(v.id, MyAppData.getInst().defaultVideoInfo.id);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// a rotation while the choice is open: the recreated screen drops it, its video unknown
		click(item(la.findViewById(R.id.local_content), 0).findViewById(R.id.img));
		la.recreate();
		TestSupport.idleUntil(() -> false, 300);
		// After recreate, LocalAndDiy.context refers to the new screen, which must not show the
		// choice again.
		assertNull(((Activity) LocalAndDiy.context).findViewById(R.id.defaultRing));
		// the list for choosing a contact's video (from place 2): a tap on the picture sets it
		MyAppData.getInst().defaultVideoInfo = new VideoInfo();
		ShadowToast.reset();
		// The extras choose which list CommonVideoActivity shows and where it was opened from.
		CommonVideoActivity pick = Robolectric.buildActivity(CommonVideoActivity.class,
				new Intent().putExtra("pageIndex", 8).putExtra("parameter1", "2")).setup().get();
		click(item(pick.videoFragment.getView(), 0).findViewById(R.id.img));
		assertEquals(v.id, MyAppData.getInst().defaultVideoInfo.id);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tenDiyVideosLoadOnWhenPulledThenTheRecommended() throws Exception {
		for (int i = 0; i < 10; i++)
			uploadDiy();
		LocalAndDiy la = myVideos();
		click(la.findViewById(R.id.local_diy_manage));
		VideoFragmentHasCommend f = (VideoFragmentHasCommend) next(la, CommonVideoActivity.class).videoFragment;
		assertTrue(TestSupport.idleUntil(() -> f.videoList.size() == 10, 10000));
		// curVideoTypeAllLoadFinish is still false after the first 10. The pull loads further
		// entries past 10 and sets it.
		assertFalse(f.curVideoTypeAllLoadFinish);
		f.mPullRefreshGridView.setRefreshing();
		assertTrue(TestSupport.idleUntil(() -> f.videoList.size() > 10 && !f.mPullRefreshGridView.isRefreshing(), 10000));
		assertTrue(f.curVideoTypeAllLoadFinish);
	}

	@Test
	public void deletingADownloadedVideoRemovesFilesAndEntryADiyVideoAsksTheServer() throws Exception {
		VideoInfo v = download();
		LocalAndDiy la = myVideos();
		// A long click on the local video asks for confirmation, and confirmTV deletes it.
		longClick(item(la.findViewById(R.id.local_content), 0).findViewById(R.id.img));
		click(la.findViewById(R.id.confirmTV));
		// Deleting removes the file, which clears the local path, removes the database row and
		// empties the grid.
		assertNull(MyAppData.getInst().getLocalVideoPath(v));
		assertTrue(MyAppData.getInst().mgr.queryLocalList().isEmpty());
		// la.findViewById returns the first view with this id, here the local grid, cast to
		// AdapterView without unwrapping.
		assertEquals(0, ((AdapterView<?>) la.findViewById(R.id.pull_refresh_grid)).getAdapter().getCount());
		// DIY: managed from 我的视频 in CommonVideoActivity
		uploadDiy();
		uploadDiy();
		click(la.findViewById(R.id.local_diy_manage));
		CommonVideoActivity c = next(la, CommonVideoActivity.class);
		VideoFragment f = c.videoFragment;
		// With two uploads the list is expected to hold more than 2 entries, and size is taken
		// once it does.
		assertTrue(TestSupport.idleUntil(() -> f.videoList.size() > 2, 10000));
		int size = f.videoList.size();
		VideoInfo second = f.videoList.get(1);
		// The second entry is deleted first and then the first. Each deletion waits for the list
		// to shrink by exactly one from the size taken above.
		longClick(item(f.getView(), 1).findViewById(R.id.button));
		click(c.findViewById(R.id.confirmTV));
		assertTrue(TestSupport.idleUntil(() -> f.videoList.size() == size - 1, 5000));
		assertFalse(f.videoList.contains(second));
		VideoInfo first = f.videoList.get(0);
		longClick(item(f.getView(), 0).findViewById(R.id.button));
		click(c.findViewById(R.id.confirmTV));
		assertTrue(TestSupport.idleUntil(() -> f.videoList.size() == size - 2, 5000));
		assertFalse(f.videoList.contains(first));
	}

	@Test
	public void localVideoSetsTheCheckedVideoForTheChosenContacts() {
		// Seeds a single contact, so the contacts list has one row at index 0.
		TestSupport.contacts(new Object[] { "李四", "13800000003", 3 });
		VideoInfo v = download();
		main.homeFragment.getView().findViewById(R.id.friendshow).performClick();
		LinkmensRingActivity l = next(main, LinkmensRingActivity.class);
		ListView list = l.findViewById(R.id.list_view_user_list);
		// getView builds a fresh row from the adapter, and clicking it selects the contact.
		list.getAdapter().getView(0, null, list).performClick();
		l.save.performClick();
		CommonVideoActivityHasRecommend r = next(l, CommonVideoActivityHasRecommend.class);
		click(r.findViewById(R.id.recommend_local_video));
		LocalVideo lv = next(r, LocalVideo.class);
		// The third child (index 2) of the first local item's cell is its check box.
		CheckBox box = (CheckBox) ((ViewGroup) item(lv.findViewById(android.R.id.content), 0)).getChildAt(2);
		assertTrue(box.isShown());
		// checked and unchecked again: 完成 has no video to set
		box.setChecked(true);
		// Checking and unchecking leaves no video selected, so finish must keep the screen open.
		box.setChecked(false);
		click(lv.findViewById(R.id.finish));
		assertFalse(lv.isFinishing());
		box.setChecked(true);
		click(lv.findViewById(R.id.finish));
		assertEquals(v.id, MyAppData.getInst().getFriendRingVideoId("13800000003"));
		// A successful finish stores the friend's ring and closes LocalVideo together with the two
		// screens that led to it.
		assertTrue(lv.isFinishing() && r.isFinishing() && l.isFinishing());
	}

	/** Opens the 图片 ranking item whose media ends with ext. */
	private VideoEffectShowActivity openPicture(String ext) {
		// Page 1 of the main pager is the ranking fragment, and tab 4 of pager_rank is 图片.
		main.pager.setCurrentItem(1);
		android.support.v4.view.ViewPager pager = main.rankingFragment.getView().findViewById(R.id.pager_rank);
		pager.setCurrentItem(4);
		TestSupport.idleUntil(() -> false, 100);
		VideoFragment f = (VideoFragment) pager.getAdapter().instantiateItem(pager, 4);
		assertTrue(TestSupport.idleUntil(() -> !f.videoList.isEmpty(), 10000));
		int i = 0;
		// Scans from the start for the first item whose videoPath ends with ext. If none matches,
		// get runs past the end and the test fails with an exception.
		while (!f.videoList.get(i).videoPath.endsWith(ext))
			i++;
		item(f.getView(), i).findViewById(R.id.button).performClick();
		return next(main, VideoEffectShowActivity.class);
	}

	@Test
	public void aPictureItemShowsAsAPictureAndOpensTheImageDetail() {
		// a video among the pictures, first in the player's grid
		VideoInfo film = new VideoInfo(90, "视频", null, "x.png", "http://203.0.113.10/dong/res/1.mp4", false);
		// Type 6 puts the film in the 图片 list, and it is saved to the local database through mgr.
		film.videoTypeMain = 6;
		film.playCount = 999;
		MyAppData.getInst().mgr.saveVideoList(java.util.Collections.singletonList(film));
		VideoEffectShowActivity p = openPicture(".png");
		assertTrue(p.findViewById(R.id.pic).isShown());
		assertFalse(p.findViewById(R.id.VideoViewRL).isShown());
		// A click on the picture opens SpaceImageDetailActivity.
		click(p.findViewById(R.id.pic));
		assertEquals(SpaceImageDetailActivity.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// picking it in the grid shows the video in place of the picture
		android.widget.GridView grid = p.findViewById(R.id.pull_refresh_grid);
		// A freshly built row for position 0 is clicked, and the player then swaps the picture for
		// the video view.
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.img));
		assertTrue(p.findViewById(R.id.VideoViewRL).isShown());
		assertFalse(p.findViewById(R.id.pic).isShown());
	}

	@Test
	public void gifAndFrameZipItemsPlayAsPicturesFromTheServer() {
		VideoEffectShowActivity g = openPicture("12.gif");
		com.skt.slxx.tools.GifView gif = g.findViewById(R.id.gifView_VideoEffectShow);
		assertTrue(gif.isShown());
		assertFalse(g.findViewById(R.id.VideoViewRL).isShown());
		// The gif is fetched from the server, so the test waits until GifView reports it loaded.
		assertTrue(TestSupport.idleUntil(gif::isLoaded, 5000));
		VideoEffectShowActivity z = openPicture("13.zip");
		android.widget.ImageView pic = z.findViewById(R.id.pic);
		assertTrue(pic.isShown());
		assertFalse(z.findViewById(R.id.VideoViewRL).isShown());
		// The frames of the zip are shown as an AnimationDrawable, and this seeded zip yields 3
		// frames.
		assertTrue(TestSupport.idleUntil(() -> pic.getDrawable() instanceof android.graphics.drawable.AnimationDrawable, 5000));
		assertEquals(3, ((android.graphics.drawable.AnimationDrawable) pic.getDrawable()).getNumberOfFrames());
	}
}
