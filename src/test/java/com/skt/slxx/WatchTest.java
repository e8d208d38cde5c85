/*
 * Drives the video player and the flows that set videos as call videos. Before each test the stub
 * server is reset, the app's folder is deleted, four phone contacts are registered, and
 * MainActivity is launched until its home grid has items. Unlike UserCentreTest, next here doesn't
 * wait: click already idles 400 ms after each tap, so the started intent is queued by then.
 * Playback is driven through ShadowVideoView, calls through CallShowTest's ring helpers, and
 * results are read from the MyAppData singleton.
 */
package com.skt.slxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.DownloadActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.tools.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Watching videos and setting them as call videos. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	private MainActivity main;

	@After
	public void stopHomeTimers() {
		TestSupport.stopHomeTimers();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.admin("/admin/reset");
		// Removes files left by an earlier test, so the default-video and friend-ring flows start
		// with nothing local.
		Tool.deleteDir(new File(Constants.APP_ABSOLUTE_PATH));
		// the phone's contacts
		TestSupport.contacts(new Object[] { "张三", "138 0000 0001", 1 }, new Object[] { "王五", "+8613800000002", 2 },
				new Object[] { "李四", "13800000003", 3 }, new Object[] { "阿明", "13800000005", 4 });
		// The contacts above come in mixed forms, spaced and with +86, yet later checks look them
		// up as plain numbers such as 13800000002.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.homeFragment.getView().findViewById(R.id.pull_refresh_grid);
		// play takes positions from this adapter, so it must already hold items.
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));
	}

	/** Taps the home video at position and opens the player it starts. */
	private VideoEffectShowActivity play(int position) {
		GridView grid = (GridView) main.homeFragment.getView().findViewById(R.id.pull_refresh_grid);
		// The cell view is built straight from the adapter and its img is clicked; the player this
		// starts is then taken from main's queue.
		click(grid.getAdapter().getView(position, null, grid).findViewById(R.id.img));
		return next(main, VideoEffectShowActivity.class);
	}

	private static void click(View v) {
		assertTrue(v.performClick());
		// The 400 ms idle lets posted work, such as a delayed activity start, run before the next
		// check.
		TestSupport.idleUntil(() -> false, 400);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the queued intent without waiting, so callers click, and so idle, first.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static View row(ListAdapter a, int i, ViewGroup parent) {
		return a.getView(i, null, parent);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the position matter
		// here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void playerPlaysPausesSeeksFullScreensAndListsRelated() {
		VideoEffectShowActivity p = play(0);
		VideoInfo v = MyAppData.getInst().curVideoInfo;
		VideoView video = p.findViewById(R.id.video_view_ijk);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(v.videoPath, sv.getVideoURIString());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		// Preparation is simulated: a duration of 10000 ms, then the prepared listener called by
		// hand, after which the end time must read 00:10.
		sv.setDuration(10000);
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals("00:10", ((TextView) p.findViewById(R.id.time_end)).getText().toString());
		// seek to the middle
		SeekBar seek = p.findViewById(R.id.seekbar);
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// Progress 50 of a 10000 ms video must seek to 5000 ms, so the bar spans 0 to 100 over the
		// whole video.
		assertEquals(5000, video.getCurrentPosition());
		// a tap pauses, the stop icon resumes
		touch(video, MotionEvent.ACTION_DOWN, 10, 10);
		touch(video, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		assertEquals(View.VISIBLE, p.findViewById(R.id.pause_video_rl).getVisibility());
		click(p.findViewById(R.id.stop_icon));
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		// full screen and back
		click(p.findViewById(R.id.fullScreen));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		click(p.findViewById(R.id.video_play_back));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
		// volume and brightness buttons
		AudioManager audio = p.getSystemService(AudioManager.class);
		StringBuilder steps = new StringBuilder();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		for (int i = 0; i < 4; i++) {
			click(p.findViewById(R.id.voice_add));
			steps.append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append(' ');
		}
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		for (int i = 0; i < 4; i++) {
			click(p.findViewById(R.id.voice_down));
			steps.append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append(' ');
		}
		// From 3, four adds give 4 5 6 7. From 10, four downs give 9 8 7 6. Each tap moves the
		// stream by exactly one.
		assertEquals("4 5 6 7 9 8 7 6 ", steps.toString());
		// a touch at the top of the bar sets the loudest
		View bar = p.findViewById(R.id.verticalSeekBar);
		// The bar is laid out by hand, 120 px high. A down at y 0, its top, must set the stream to
		// its maximum.
		bar.layout(0, 0, 24, 120);
		touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// 255 is only the fallback when nothing is stored. screen_down must lower the value by 15.
		int bright = android.provider.Settings.System.getInt(p.getContentResolver(), "screen_brightness", 255);
		click(p.findViewById(R.id.screen_down));
		assertEquals(bright - 15,
				android.provider.Settings.System.getInt(p.getContentResolver(), "screen_brightness", 255));
		// scrolling past the player floats it
		ScrollView scroll = p.findViewById(R.id.scroll);
		// Measured at 480x100, so the content is taller than the view; scrolling to 5000 stops at
		// the content's end, which is above 0. The child's height goes into the failure message.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 480, 100);
		scroll.scrollTo(0, 5000);
		assertTrue("" + scroll.getChildAt(0).getHeight(), scroll.getScrollY() > 0);
		// Once scrolled, the floating container must hold exactly one child.
		assertEquals(1, ((ViewGroup) p.findViewById(R.id.suspension_videoview_rl)).getChildCount());
		// related grid: videos of the same kind
		GridView related = p.findViewById(R.id.pull_refresh_grid);
		assertTrue(related.getAdapter().getCount() > 1);
	}

	@Test
	public void leavingThePlayerGivesBackAutoBrightnessAndClosingItEndsItsProgressThread() throws Exception {
		String mode = Settings.System.SCREEN_BRIGHTNESS_MODE;
		// The mode is read four times: after setup, pause, resume and destroy. "0101" means manual
		// (0) while the player is in front and automatic (1) after each time it leaves.
		Settings.System.putInt(main.getContentResolver(), mode, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// The player is built without an intent and reads curVideoInfo, so it is set first.
		MyAppData.getInst().curVideoInfo = main.homeFragment.videoList.get(0);
		ActivityController<VideoEffectShowActivity> c = Robolectric.buildActivity(VideoEffectShowActivity.class).setup();
		StringBuilder modes = new StringBuilder();
		modes.append(Settings.System.getInt(main.getContentResolver(), mode));
		c.pause();
		modes.append(Settings.System.getInt(main.getContentResolver(), mode));
		c.resume();
		modes.append(Settings.System.getInt(main.getContentResolver(), mode));
		ShadowVideoView sv = shadowOf((VideoView) c.get().findViewById(R.id.video_view_ijk));
		sv.setDuration(10000);
		sv.getOnPreparedListener().onPrepared(null);
		// The prepared listener keeps its progress thread in a field named videoThreed. Reflection
		// reaches it so the test can join the thread after destroy.
		Field f = sv.getOnPreparedListener().getClass().getDeclaredField("videoThreed");
		f.setAccessible(true);
		Thread progress = (Thread) f.get(sv.getOnPreparedListener());
		c.pause().stop().destroy();
		modes.append(Settings.System.getInt(main.getContentResolver(), mode));
		assertEquals("0101", modes.toString());
		// Waits up to 3 s; the thread must have ended once the activity is destroyed.
		progress.join(3000);
		assertFalse(progress.isAlive());
	}

	@Test
	public void setDefaultDownloadsInTheQueueAndIsKeptAcrossRestarts() throws Exception {
		// DownloadActivity is opened first, so its grid shows the queue that setDefault adds to.
		click(main.leftFragment.getView().findViewById(R.id.downloadRL));
		DownloadActivity d = next(main, DownloadActivity.class);
		VideoEffectShowActivity p = play(0);
		VideoInfo v = MyAppData.getInst().curVideoInfo;
		// The first tap queues a download and shows the round progress; the second tap must only
		// report that it is already queued.
		p.findViewById(R.id.setDefault).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.roundProgressBar_default_voice).getVisibility());
		assertEquals(1, ((PullToRefreshGridView) d.findViewById(R.id.pull_refresh_grid_download))
				.getRefreshableView().getAdapter().getCount());
		p.findViewById(R.id.setDefault).performClick();
		assertEquals("已在下载队列中", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().defaultVideoInfo.id == v.id, 10000));
		assertEquals("设置来电视频成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.setDefault_finish).getVisibility());
		assertNotNull(MyAppData.getInst().getLocalVideoPath(v));
		// a new process reads the default back
		Field inst = MyAppData.class.getDeclaredField("inst");
		inst.setAccessible(true);
		inst.set(null, null);
		MyAppData.getInst().init(main);
		assertEquals(v.id, MyAppData.getInst().defaultVideoInfo.id);
		// a downloaded video is set at once
		MyAppData.getInst().defaultVideoInfo = new VideoInfo();
		play(0).findViewById(R.id.setDefault).performClick();
		assertEquals("设置来电视频成功", ShadowToast.getTextOfLatestToast());
		assertEquals(v.id, MyAppData.getInst().defaultVideoInfo.id);
		assertTrue(MyAppData.getInst().list_download.isEmpty());
	}

	@Test
	public void setForFriendsFromThePlayerDownloadsTheVideoAndTheirRingsPlayIt() throws Exception {
		// 13800000001 already has video 9, and 77.mp4 exists locally as the default. A caller
		// without a video of their own should therefore get 77.mp4.
		MyAppData.getInst().addSetFriendRingList(9, "13800000001");
		File dir = new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH);
		dir.mkdirs();
		new FileOutputStream(new File(dir, "77.mp4")).close();
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false,
				new VideoInfo(77, "d", "", "", "http://203.0.113.10/dong/res/77.mp4", true));
		click(main.leftFragment.getView().findViewById(R.id.downloadRL));
		DownloadActivity d = next(main, DownloadActivity.class);
		VideoEffectShowActivity p = play(0);
		VideoInfo v = MyAppData.getInst().curVideoInfo;
		int id = v.id;
		click(p.findViewById(R.id.setFriend));
		LinkmensRingActivity l = next(p, LinkmensRingActivity.class);
		GridView seted = l.findViewById(R.id.pull_refresh_grid);
		assertEquals(View.VISIBLE, seted.getVisibility());
		// The grid lists contacts already set, only 13800000001 here. The list holds the other
		// three in the order asserted next.
		assertEquals(1, seted.getAdapter().getCount());
		ListView list = l.findViewById(R.id.list_view_user_list);
		ListAdapter a = list.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			names.append(((Linkmen) a.getItem(i)).getName());
		assertEquals("阿明李四王五", names.toString());
		click(l.save);
		// Saving with no contact picked must be refused with this toast.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		// Rows 0 and 2 are 阿明 (13800000005) and 王五 (13800000002); both then map to the played
		// video, while 13800000001 keeps 9.
		row(a, 0, list).performClick();
		row(a, 2, list).performClick();
		l.save.performClick();
		assertTrue(l.isFinishing());
		assertEquals(id, MyAppData.getInst().getFriendRingVideoId("13800000005"));
		assertEquals(id, MyAppData.getInst().getFriendRingVideoId("13800000002"));
		assertEquals(9, MyAppData.getInst().getFriendRingVideoId("13800000001"));
		// the video downloads through the queue, once
		assertEquals(1, ((PullToRefreshGridView) d.findViewById(R.id.pull_refresh_grid_download))
				.getRefreshableView().getAdapter().getCount());
		// Adding one more number for the same video must not queue its download a second time.
		MyAppData.getInst().addSetFriendRingList(id, java.util.Collections.singletonList("13800000009"));
		assertEquals(1, MyAppData.getInst().list_download.size());
		// the player opens again while it downloads
		Robolectric.buildActivity(VideoEffectShowActivity.class).setup();
		// A player built while the download runs must toast 设置成功 within 3 s.
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("设置成功"), 3000));
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().list_download.isEmpty()
				&& MyAppData.getInst().getLocalVideoPath(v) != null, 10000));
		// own is the file URI of the downloaded video. Rings from both chosen numbers, one given
		// as "+86 138 0000 0002", must play it. 13800000003 has no video of its own and gets the
		// default 77.mp4.
		String own = Uri.fromFile(new File(MyAppData.getInst().getLocalVideoPath(v))).toString();
		CallShowTest.ring(TelephonyManager.EXTRA_STATE_RINGING, "13800000005");
		assertEquals(own, CallShowTest.videoOf(CallShowTest.shown()));
		CallShowTest.ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		CallShowTest.ring(TelephonyManager.EXTRA_STATE_RINGING, "+86 138 0000 0002");
		assertEquals(own, CallShowTest.videoOf(CallShowTest.shown()));
		CallShowTest.ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		CallShowTest.ring(TelephonyManager.EXTRA_STATE_RINGING, "13800000003");
		assertTrue(CallShowTest.videoOf(CallShowTest.shown()).endsWith("/77.mp4"));
	}

	@Test
	public void contactsFirstThenAVideoSetsItForThem() {
		// Two contacts already have video 9, so the grid of set contacts has at least two cells to
		// bind one view to.
		MyAppData.getInst().addSetFriendRingList(9, "13800000001");
		MyAppData.getInst().addSetFriendRingList(9, "13800000003");
		click(main.homeFragment.getView().findViewById(R.id.friendshow));
		LinkmensRingActivity l = next(main, LinkmensRingActivity.class);
		// a grid cell bound again to another contact shows that contact's check
		GridView seted = l.findViewById(R.id.pull_refresh_grid);
		View cell = seted.getAdapter().getView(0, null, seted);
		CheckBox box = cell.findViewById(R.id.checkBox);
		box.setChecked(true);
		// Binding the same cell to position 1 must clear the check set at position 0, and binding
		// it back to 0 must restore it. The check follows the contact, not the view.
		seted.getAdapter().getView(1, cell, seted);
		assertFalse(box.isChecked());
		seted.getAdapter().getView(0, cell, seted);
		assertTrue(box.isChecked());
		ListView list = l.findViewById(R.id.list_view_user_list);
		// Grid position 0 (13800000001) is checked above, and list row 0 (13800000005) is tapped
		// here. Saving then opens the video picker.
		row(list.getAdapter(), 0, list).performClick();
		click(l.save);
		CommonVideoActivityHasRecommend r = next(l, CommonVideoActivityHasRecommend.class);
		GridView g = ((PullToRefreshGridView) r.videoFragment.getView().findViewById(R.id.pull_refresh_grid))
				.getRefreshableView();
		assertTrue(TestSupport.idleUntil(() -> g.getAdapter().getCount() > 0, 10000));
		VideoInfo v = r.videoFragment.videoList.get(0);
		// The item's button must give both picked numbers this video while 13800000003 keeps 9,
		// then close both screens once the video is local.
		click(g.getAdapter().getView(0, null, g).findViewById(R.id.button));
		assertEquals(v.id, MyAppData.getInst().getFriendRingVideoId("13800000005"));
		assertEquals(v.id, MyAppData.getInst().getFriendRingVideoId("13800000001"));
		assertEquals(9, MyAppData.getInst().getFriendRingVideoId("13800000003"));
		assertTrue(TestSupport.idleUntil(() -> r.isFinishing() && l.isFinishing()
				&& MyAppData.getInst().getLocalVideoPath(v) != null, 10000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The picked numbers must be cleared once used.
		assertTrue(MyAppData.getInst().selectedPhoneNum.isEmpty());
	}
}
