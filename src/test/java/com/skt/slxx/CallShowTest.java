/*
 * Robolectric tests of the incoming-call video show: each call sends a PHONE_STATE broadcast, then
 * finds the overlay views added to the window manager and drives them with clicks and drags. The
 * Telecom shadow records each answer or hang-up in the static calls list, and the Contacts
 * provider serves one contact with a photo for the tests that register it. setUp clears the static
 * answer mode and overlay and re-initializes MyAppData, so every test starts with no chosen mode.
 * video creates both the file and the store row, and the show needs both.
 */
package com.skt.slxx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galleno.phoneshow.widget.CallUIFactory;
import com.galleno.phoneshow.widget.overlayWindow.Overlay;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonActivity;
import com.skt.slxx.show.userCenter.AnswerModeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The incoming-call video show (PHONE_STATE receiver, CallUIFactory, the overlays). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallShowTest.Telecom.class)
public class CallShowTest {
	/**
	 * FRIEND is the number the Contacts provider serves and the one the tests give its own video;
	 * OTHER has neither a contact nor a video of its own.
	 */
	static final String FRIEND = "13800000001", OTHER = "13900000009";
	/**
	 * Static because Robolectric, not the test, creates the shadow that fills it; setUp clears it.
	 */
	static final List<String> calls = new ArrayList<String>();

	/** The phone: records what the app asks of TelecomManager. */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		@Implementation
		protected void acceptRingingCall() {
			calls.add("accept");
		}

		@Implementation
		public boolean endCall() {
			calls.add("end");
			return true;
		}
	}

	/** Contacts: one contact, FRIEND, named 小明, with a 7x5 photo. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Photo queries (path ending in /photo) get one row holding a 7x5 PNG, which the contact
		 * photo stream reads; every other query gets the single phone row, whatever the selection.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (uri.getPath().endsWith("/photo")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				MatrixCursor c = new MatrixCursor(p);
				c.addRow(new Object[] { png.toByteArray() });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1", "contact_id" });
			// The number is hyphenated, so a lookup must normalize it to match FRIEND; the contact
			// id 9 is positive, so the photo is loaded.
			c.addRow(new Object[] { "小明", "138-0000-0001", 9L });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		calls.clear();
		// a fresh process: nothing chosen yet, no overlay
		CallUIFactory.cur_UiAnswerMode = null;
		Overlay.mOverlay = null;
		MyAppData.getInst().init(app);
	}

	/** A downloaded video: its file in the download folder and its row in the video store. */
	VideoInfo video(int id) throws Exception {
		File dir = new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH);
		dir.mkdirs();
		// An empty file is enough here; noOverlayWithoutAVideoOrItsFile shows that the file must
		// exist for the show to appear.
		new FileOutputStream(new File(dir, id + ".mp4")).close();
		VideoInfo v = new VideoInfo(id, "v" + id, "", "", "http://203.0.113.10/dong/res/" + id + ".mp4", true);
		MyAppData.getInst().mgr.setLocalVideoInfo(v);
		return v;
	}

	static void ring(String state, String number) {
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		TestSupport.idleUntil(() -> true, 0);
	}

	/** Overlays now added to the window manager (activity windows left out). */
	static List<View> overlays() {
		List<View> out = new ArrayList<View>();
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Keeps only the views that contain videoView1, which leaves activity windows out.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.videoView1) != null)
				out.add(v);
		return out;
	}

	static View shown() {
		List<View> list = overlays();
		// Fails on zero overlays and also on two or more, so every caller checks that overlays do
		// not stack.
		assertEquals(1, list.size());
		return list.get(0);
	}

	static String videoOf(View overlay) {
		ShadowVideoView video = shadowOf((VideoView) overlay.findViewById(R.id.videoView1));
		// Also asserts that playback has started.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		return video.getVideoURIString();
	}

	void pickMode(int tile) {
		AnswerModeActivity a = Robolectric.buildActivity(AnswerModeActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.answerModeGrid);
		// The tile is passed as both position and id; the tests use 3 for the slide-up overlay and
		// 5 for the left-right slider.
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
	}

	/** Drags from (x0, y0) to (x1, y1) on v, then draws a frame. */
	void drag(View v, float x0, float y0, float x1, float y1) {
		// Every event carries the same time; four evenly spaced moves follow the down, so a drag
		// from 400d to 250d moves 37.5d per step, and a frame is drawn after each move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			float f = i / 4f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
			// At least 1x1 because createBitmap rejects a zero size.
			v.draw(new Canvas(Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888)));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		TestSupport.idleUntil(() -> true, 0);
	}

	@Test
	public void ringingPlaysTheNumbersVideoElseTheDefaultInTheGlowPad() throws Exception {
		// Video 3 becomes the default and video 5 is assigned to FRIEND.
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, video(3));
		video(5);
		MyAppData.getInst().addSetFriendRingList(5, FRIEND);

		// The "+86 " prefix with a space must still lead to FRIEND's own video, as the next
		// assertion shows.
		ring(TelephonyManager.EXTRA_STATE_RINGING, "+86 " + FRIEND);
		View overlay = shown();
		assertNotNull(overlay.findViewById(R.id.glow_pad_view));
		assertEquals(Uri.fromFile(new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, "5.mp4")).toString(),
				videoOf(overlay));

		// IDLE removes the first overlay; OTHER has no video of its own, so the default one plays.
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		assertTrue(videoOf(shown()).endsWith("/3.mp4"));
	}

	@Test
	public void theSwitchInSettingsTurnsTheShowOffAndOn() throws Exception {
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, video(3));
		CommonActivity set = Robolectric.buildActivity(CommonActivity.class,
				new Intent(app, CommonActivity.class).putExtra("typeName", CommonActivity.CA_SET)).setup().get();
		TextView state = (TextView) set.findViewById(R.id.modeStateValue);
		// The show starts switched on; one tap turns it off, and a ring then adds no overlay.
		assertEquals("打开", state.getText().toString());
		set.findViewById(R.id.setModeRL).performClick();
		assertEquals("关闭", state.getText().toString());
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		assertEquals(0, overlays().size());

		// a new settings page shows the stored state; switching on brings the show back
		set = Robolectric.buildActivity(CommonActivity.class,
				new Intent(app, CommonActivity.class).putExtra("typeName", CommonActivity.CA_SET)).setup().get();
		assertEquals("关闭", ((TextView) set.findViewById(R.id.modeStateValue)).getText().toString());
		set.findViewById(R.id.setModeRL).performClick();
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		assertEquals(1, overlays().size());
	}

	@Test
	public void noOverlayWithoutAVideoOrItsFile() throws Exception {
		// With no default and no per-number video there is no overlay, and below a default whose
		// file was deleted gives none either.
		ring(TelephonyManager.EXTRA_STATE_RINGING, FRIEND);
		assertEquals(0, overlays().size());

		VideoInfo v = video(3);
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, v);
		new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, "3.mp4").delete();
		ring(TelephonyManager.EXTRA_STATE_RINGING, FRIEND);
		assertEquals(0, overlays().size());
	}

	@Test
	public void slideUpModeShowsTheContactAndSlidesAnswerOrEnd() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, video(3));
		// Mode 3 shows the contact's name and the provider's photo, whose width of 7 is checked.
		pickMode(3);

		ring(TelephonyManager.EXTRA_STATE_RINGING, FRIEND);
		View overlay = shown();
		assertEquals("小明", ((TextView) overlay.findViewById(R.id.name)).getText().toString());
		assertEquals(7, ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.headImg)).getDrawable())
				.getBitmap().getWidth());
		View slider = overlay.findViewById(R.id.callUpSliderRelativeLayout);
		float d = app.getResources().getDisplayMetrics().density;
		// Dragging up by 150dp answers; the distances are scaled by density so they are the same
		// in dp on any screen.
		drag(slider, 100, 400 * d, 100, 250 * d);
		assertEquals("[accept]", calls.toString());
		assertEquals(0, overlays().size());

		// the choice outlives a restart
		CallUIFactory.cur_UiAnswerMode = null;
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		slider = shown().findViewById(R.id.callUpSliderRelativeLayout);
		// The opposite drag, down by 150dp, ends the call.
		drag(slider, 100, 250 * d, 100, 400 * d);
		assertEquals("[accept, end]", calls.toString());
		assertEquals(0, overlays().size());
	}

	@Test
	public void lrSlideModeShowsTheNumberMutesAndSlidesAnswerOrEnd() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, video(3));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ring volume is set to 5 so the test can check that muting and unmuting brings it
		// back.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		pickMode(5);

		ring(TelephonyManager.EXTRA_STATE_RINGING, FRIEND);
		View overlay = shown();
		assertEquals(FRIEND, ((TextView) overlay.findViewById(R.id.number)).getText().toString());
		assertEquals("小明", ((TextView) overlay.findViewById(R.id.name)).getText().toString());
		overlay.findViewById(R.id.mute).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		overlay.findViewById(R.id.mute).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

		View slider = overlay.findViewById(R.id.sliderLayout);
		View love = overlay.findViewById(R.id.loveView);
		// The drag starts at the centre of loveView; dragging to the right edge answers, and
		// below, dragging to x = 1 ends.
		float y = love.getTop() + love.getHeight() / 2f;
		float x = love.getLeft() + love.getWidth() / 2f;
		drag(slider, x, y, slider.getWidth() - 1, y);
		assertEquals("[accept]", calls.toString());
		assertEquals(0, overlays().size());

		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		overlay = shown();
		drag(overlay.findViewById(R.id.sliderLayout), x, y, 1, y);
		assertEquals("[accept, end]", calls.toString());
		assertEquals(0, overlays().size());
	}

	@Test
	public void glowPadTargetsAndButtonsAnswerOrEnd() throws Exception {
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, video(3));
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		View pad = shown().findViewById(R.id.glow_pad_view);
		// r stays 2 pixels inside the smaller half-size so the end point is still on the pad; a
		// drag to the right answers and one to the left ends.
		float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f, r = Math.min(cx, cy) - 2;
		drag(pad, cx, cy, cx + r, cy);
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		pad = shown().findViewById(R.id.glow_pad_view);
		drag(pad, cx, cy, cx - r, cy);
		assertEquals("[accept, end]", calls.toString());
		assertEquals(0, overlays().size());

		// the buttons overlay
		CallUIFactory.cur_UiAnswerMode = CallUIFactory.UIType.CALL_CLICK;
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		shown().findViewById(R.id.overlay_answer_call_bt).performClick();
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		shown().findViewById(R.id.overlay_end_call_bt).performClick();
		assertEquals("[accept, end, accept, end]", calls.toString());
		assertEquals(0, overlays().size());
	}

	@Test
	public void offhookAndIdleCloseTheOverlayAndARingNeverStacksTwo() throws Exception {
		MyAppData.getInst().setCurHttpVideoInfoToDefault(false, video(3));
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		View first = shown();
		// A second ring replaces the overlay instead of stacking a new one: shown checks that
		// there is one, and it is a different view.
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		assertNotSame(first, shown());
		// OFFHOOK removes the overlay just as IDLE does below.
		ring(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertEquals(0, overlays().size());
		ring(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
		assertNotSame(first, shown());
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, overlays().size());
	}
}
