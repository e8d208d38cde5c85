/*
 * Robolectric tests for recording and the DIY draft flow, starting from the home page's 制作 button:
 * the camera recorder, the draft screen's save, upload, set-as-card and ring options, the draft
 * list, and choosing a local file to upload. setUp resets the server, clears the app directory,
 * registers a back and a front camera and waits for a signed-in user. The MainActivity controller
 * is kept so tearDown can close it. recorder() and draft() walk the screens to the recorder and to
 * a short draft. wifi(), answer() and toastSays() stand in for the network state, dialog input and
 * toast waiting that the upload paths need.
 */
package com.skt.slxx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skt.slxx.assembly.CustomDialog;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.main.*;
import com.skt.slxx.show.shotVideo.*;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.show.videoShow.*;
import com.skt.slxx.tools.Tool;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Recording, drafts and uploads, from the home page's 制作. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/**
	 * The controller, not just the activity, is kept so tearDown can drive the lifecycle down to
	 * destroy.
	 */
	private ActivityController<MainActivity> start;
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.admin("/admin/reset");
		Tool.deleteDir(new File(Constants.APP_ABSOLUTE_PATH));
		// Two cameras are registered, id 0 facing back and id 1 facing front, so the switch button
		// has a second camera to open.
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing; // 0 back, 1 front
			ShadowCamera.addCameraInfo(facing, info);
		}
		start = Robolectric.buildActivity(MainActivity.class).setup();
		home = start.get();
		// Uploads and card setting need the user id, so setUp waits until it is nonzero.
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().user.id != 0, 10000));
	}

	@After
	public void tearDown() {
		start.pause().stop().destroy(); // the home page's timers stop with it
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Waits up to 5000 ms for an activity of class cls started from from.
		return TestSupport.next(from, cls, 5000);
	}

	/** Home 制作, then 拍摄; the device creates the preview surface. */
	private RecordAudioActivity recorder() {
		home.findViewById(R.id.make_voice_pic).performClick();
		ShotActivity shot = next(home, ShotActivity.class);
		shot.findViewById(R.id.shot).performClick();
		RecordAudioActivity rec = next(shot, RecordAudioActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) rec.findViewById(R.id.surfaceView1))
				.getFakeSurfaceHolder();
		// Robolectric does not create the preview surface itself, so surfaceCreated is called on
		// each callback. The list is copied first so callbacks added or removed meanwhile do not
		// break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		return rec;
	}

	private static boolean timeShows(Activity rec, String text) {
		// Polls the recorder's time label for up to 4000 ms until it reads exactly text.
		return TestSupport.idleUntil(() -> text.equals(((TextView) rec.findViewById(R.id.time)).getText().toString()), 4000);
	}

	private DraftVideoShowActivity draft() {
		RecordAudioActivity rec = recorder();
		// Starting and stopping at once records the shortest clip and opens the draft screen.
		rec.findViewById(R.id.shot).performClick();
		rec.findViewById(R.id.stop).performClick();
		return next(rec, DraftVideoShowActivity.class);
	}

	private static void wifi() {
		// Makes the active network a connected wifi network, the network kind uploads require.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set through reflection so the network reports the name WIFI.
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	private static CustomDialog answer(String text) {
		// Fills the latest dialog's text field and presses OK. The dialog is returned so a test
		// can press OK on it again later.
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		dialog.getEditText().setText(text);
		dialog.findViewById(R.id.custom_dialog_ok).performClick();
		return dialog;
	}

	private static boolean toastSays(String text) {
		return TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The user's DIY videos as 我的视频 (LocalAndDiy) lists them from the server. */
	private static List<VideoInfo> diyList(LocalAndDiy page, int atLeast) {
		// Results are collected into list from inside the lambda. addAll returns true when it adds
		// entries, which ends the wait. If no DIY fragment reaches atLeast entries within 10 s, an
		// empty list is returned and the caller's assertion fails.
		List<VideoInfo> list = new ArrayList<>();
		TestSupport.idleUntil(() -> {
			for (Fragment f : page.getSupportFragmentManager().getFragments())
				if (f instanceof VideoFragmentGridDiy && ((VideoFragment) f).videoList.size() >= atLeast)
					return list.addAll(((VideoFragment) f).videoList);
			return false;
		}, 10000);
		return list;
	}

	private static List<String> titles(List<VideoInfo> videos) {
		List<String> out = new ArrayList<>();
		for (VideoInfo v : videos)
			out.add(v.title);
		return out;
	}

	@Test
	public void recordsSwitchesCameraResetsAndStopsIntoTheDraftScreen() {
		RecordAudioActivity rec = recorder();
		// The back camera, id 0, opens first, and changeBtn switches to id 1.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		rec.findViewById(R.id.changeBtn).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		rec.findViewById(R.id.shot).performClick();
		assertTrue(timeShows(rec, "00:02"));
		// The recording in progress is the first file in the draft directory, kept to check that
		// reset deletes it.
		File first = new File(Constants.DIY_DRAFT_ABSOLUTE_PATH).listFiles()[0];
		rec.findViewById(R.id.reset).performClick();
		// After reset the timer starts again, so it shows 00:01 instead of continuing past 00:02.
		assertTrue(timeShows(rec, "00:01"));
		assertFalse(first.exists());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // still the front camera
		rec.findViewById(R.id.stop).performClick();
		DraftVideoShowActivity draft = next(rec, DraftVideoShowActivity.class);
		File taken = new File(draft.getIntent().getStringExtra("videoPath"));
		// Stopping after the reset must give a new file, different from the deleted first one.
		assertTrue(taken.isFile() && !taken.equals(first));
		assertTrue(rec.isFinishing());
	}

	@Test
	public void recorderOpenedInLandscapeTurnsToPortraitAndComesBackFromTheBackground() {
		// The recorder is built in landscape, and the portrait configuration change must still
		// leave the shot button showing.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<RecordAudioActivity> c = Robolectric.buildActivity(RecordAudioActivity.class).setup();
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		RecordAudioActivity rec = c.get();
		assertTrue(rec.findViewById(R.id.shot).isShown());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) rec.findViewById(R.id.surfaceView1))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceDestroyed(holder); // home pressed, then back to the screen
			callback.surfaceCreated(holder);
		}
		rec.findViewById(R.id.shot).performClick();
		rec.findViewById(R.id.stop).performClick();
		assertTrue(new File(next(rec, DraftVideoShowActivity.class).getIntent().getStringExtra("videoPath")).isFile());
	}

	@Test
	public void recordingStopsByItselfAtSixtySeconds() {
		RecordAudioActivity rec = recorder();
		rec.findViewById(R.id.shot).performClick();
		// Nothing stops the recording, so the wait allows 65 s for the recorder to stop itself at
		// sixty seconds and finish.
		assertTrue(TestSupport.idleUntil(rec::isFinishing, 65000));
		assertTrue(new File(next(rec, DraftVideoShowActivity.class).getIntent().getStringExtra("videoPath")).isFile());
	}

	@Test
	public void uploadWithTitleBecomesTheUsersDiyVideo() {
		// A VIP level of "2" and wifi meet both upload conditions. 上传成功 shows at once, and 视频上传完成
		// only when the transfer ends.
		MyAppData.getInst().user.isVip = "2";
		wifi();
		draft().findViewById(R.id.upload1).performClick();
		answer("我的自拍");
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(toastSays("视频上传完成"));
		LocalAndDiy page = Robolectric.buildActivity(LocalAndDiy.class).setup().get();
		assertTrue(titles(diyList(page, 1)).contains("我的自拍"));
	}

	@Test
	public void uploadNeedsVipTwoOrThreeAndWifi() {
		DraftVideoShowActivity draft = draft();
		draft.findViewById(R.id.upload1).performClick();
		CustomDialog name = answer("t");
		Dialog pay = ShadowDialog.getLatestDialog();
		// Without VIP, answering the title dialog opens a second dialog offering payment, while
		// the title dialog stays open.
		assertNotSame(name, pay);
		assertEquals("开通自拍会员后可上传视频", ((TextView) pay.findViewById(R.id.text1)).getText().toString());
		pay.findViewById(R.id.text2).performClick();
		VipPay vip = next(draft, VipPay.class);
		// Alipay without Money open reaches the stand-in, which answers unpaid
		vip.findViewById(R.id.zhifubao).performClick();
		vip.findViewById(R.id.pay).performClick();
		assertTrue(toastSays("支付未完成：用户中途取消"));
		assertTrue(name.isShowing());
		// With VIP "3" the same dialog's OK now stops at the wifi check, so VIP is checked before
		// the network.
		MyAppData.getInst().user.isVip = "3";
		name.findViewById(R.id.custom_dialog_ok).performClick();
		assertEquals("请在WIFI模式下上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setAsCardNeedsABoundNumberThenUploadsAndBecomesTheCard() {
		DraftVideoShowActivity draft = draft();
		draft.findViewById(R.id.mycard2).performClick();
		// Without a bound phone number, the card option opens NewRegisterDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof NewRegisterDialog);
		String phone = "13800000009";
		// The number is bound on the server and also set on the local user, because the card
		// upload checks the local phoneNum.
		Tool.postHttpJsonByurlconnection("http://203.0.113.10/dong/updateUserInfo.php",
				"updateType=bindPhone&myPhoneNum=" + phone + "&userId=" + MyAppData.getInst().user.id);
		MyAppData.getInst().user.phoneNum = phone;
		int oldCard = MyAppData.getInst().user.defaultCardVideoId;
		wifi();
		draft.findViewById(R.id.mycard2).performClick();
		assertTrue(toastSays("名片视频上传完成"));
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().user.defaultCardVideoId != oldCard, 10000));
		List<VideoInfo> diy = diyList(Robolectric.buildActivity(LocalAndDiy.class).setup().get(), 1);
		// The new card video must be the first entry of the user's DIY list.
		assertEquals(MyAppData.getInst().user.defaultCardVideoId, diy.get(0).id);
	}

	/** The draft screen's playback pollers alive. */
	private static long pollers() {
		// Counts live threads whose class is named VideoThreed.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("VideoThreed")).count();
	}

	@Test
	public void draftReplayKeepsOnePollerAndClosingEndsIt() {
		ActivityController<DraftVideoShowActivity> c = Robolectric
				.buildActivity(DraftVideoShowActivity.class, draft().getIntent()).setup();
		ShadowVideoView video = shadowOf((VideoView) c.get().findViewById(R.id.effshowVideoView));
		// A 9000 ms duration and a prepared call give the draft player a video to replay when it
		// completes.
		video.setDuration(9000);
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		video.getOnCompletionListener().onCompletion(null);
		// Idling 3100 ms on the main looper runs the replay scheduled after completion. Exactly
		// one poller must then be alive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100)); // the replay
		assertTrue(TestSupport.idleUntil(() -> pollers() == 1, 2000));
		video.getOnCompletionListener().onCompletion(null);
		// Destroying the screen before the next 3100 ms replay must leave no poller running.
		c.pause().stop().destroy(); // closed before the next replay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(TestSupport.idleUntil(() -> pollers() == 0, 2000));
	}

	@Test
	public void draftSetsDefaultAndFriendsAndRerecordDropsIt() {
		DraftVideoShowActivity draft = draft();
		String path = draft.getIntent().getStringExtra("videoPath");
		draft.findViewById(R.id.friend_voice1).performClick();
		Intent friends = shadowOf(draft).getNextStartedActivity();
		assertEquals(LinkmensRingActivity.class.getName(), friends.getComponent().getClassName());
		// The friend option passes SET_VIDEO_TO_LINKMEN under TYPE_BY_SET, so the contacts screen
		// sets a video for the chosen contacts.
		assertEquals(LinkmensRingActivity.SET_VIDEO_TO_LINKMEN, friends.getIntExtra(LinkmensRingActivity.TYPE_BY_SET, -1));
		draft.findViewById(R.id.default_voice1).performClick();
		// As the default ring, the draft's path is returned for a number that has no ring of its
		// own.
		assertEquals(path, MyAppData.getInst().getRingVideoPath(draft, "13900000000"));
		draft.findViewById(R.id.recording).performClick();
		next(draft, RecordAudioActivity.class);
		// Recording again opens the recorder and deletes the current draft file.
		assertFalse(new File(path).exists());
	}

	@Test
	public void savedDraftIsListedBeforeRecommendedAndOpensInTheDraftScreen() {
		DraftVideoShowActivity draft = draft();
		draft.findViewById(R.id.save_s).performClick();
		// The title " clip " is saved as clip.mp4, without the surrounding spaces, under the
		// call-show draft directory.
		answer(" clip ");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File saved = new File(Constants.DIY_DRAFT_CALL_SHOW_RES_ABSOLUTE_PATH + "clip.mp4");
		assertTrue(saved.isFile());
		home.leftFragment.getView().findViewById(R.id.draftRL).performClick();
		CommonVideoActivityHasRecommend page = next(home, CommonVideoActivityHasRecommend.class);
		VideoFragmentGridDraft drafts = (VideoFragmentGridDraft) page.videoFragment;
		// The list holds the saved draft plus at least one other entry, and the draft comes first.
		assertTrue(TestSupport.idleUntil(() -> drafts.videoList.size() > 1, 10000));
		assertEquals("clip.mp4", drafts.videoList.get(0).title);
		GridView grid = drafts.mPullRefreshGridView.getRefreshableView();
		// A row built by the adapter for position 0 is used, and its button opens the draft screen
		// for the saved file.
		drafts.mAdapter.getView(0, null, grid).findViewById(R.id.button).performClick();
		DraftVideoShowActivity again = next(page, DraftVideoShowActivity.class);
		assertEquals(saved.getAbsolutePath(), again.getIntent().getStringExtra("videoPath"));
	}

	@Test
	public void noDraftsShowsTheNotice() {
		home.leftFragment.getView().findViewById(R.id.draftRL).performClick();
		CommonVideoActivityHasRecommend page = next(home, CommonVideoActivityHasRecommend.class);
		assertTrue(page.findViewById(R.id.recommend_no_resource).isShown());
	}

	private Local local(String name, int bytes) throws Exception {
		// A text file is put next to the video so the picker is shown to list only the video, as
		// the count of 1 below checks.
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Movies");
		dir.mkdirs();
		new File(dir, "notes.txt").createNewFile();
		byte[] data = new byte[bytes];
		// Bytes seeded with 1 keep the content the same in every run.
		new Random(1).nextBytes(data); // incompressible
		try (RandomAccessFile f = new RandomAccessFile(new File(dir, name), "rw")) {
			f.write(data);
		}
		home.findViewById(R.id.make_voice_pic).performClick();
		ShotActivity shot = next(home, ShotActivity.class);
		shot.findViewById(R.id.local).performClick();
		Local local = next(shot, Local.class);
		GridView grid = ((PullToRefreshGridView) local.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 10000));
		// Clicking position 0 picks the only listed file, which starts the upload or the size
		// check.
		grid.performItemClick(null, 0, 0);
		return local;
	}

	@Test
	public void localVideoIsFoundUploadedAndReported() throws Exception {
		Local local = local("trip.3gp", 1000);
		// the user leaves before the upload's reply
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(local);
		ResultLocal result = next(local, ResultLocal.class);
		assertEquals("上传成功", ((TextView) result.findViewById(R.id.result_local_title)).getText().toString());
		result.findViewById(R.id.result_local_ok).performClick();
		// The DIY list shows the upload under its file name without the extension.
		assertTrue(titles(diyList(next(result, LocalAndDiy.class), 1)).contains("trip"));
	}

	@Test
	public void localVideoOverTwentyMegabytesIsRefused() throws Exception {
		// The file is 21 * 1024 * 1024 = 22020096 bytes, above the 20M limit, so it is refused
		// with a toast instead of uploaded.
		local("big.mp4", 21 * 1024 * 1024);
		assertEquals("文件请控制在20M内", ShadowToast.getTextOfLatestToast());
	}
}
