/*
 * Robolectric tests that run the real activities against a test server controlled through
 * TestSupport.admin. They cover binding a phone number with a verification code, buying a paid
 * video with gold, and the update check from the about page and at startup. Every test begins with
 * /admin/reset, and most of them start MainActivity through startMain, which waits for login.
 * Results are checked on both sides: the views, toasts and dialogs in the app, and the server's
 * own records read back through the admin calls.
 */
package com.skt.slxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonActivity;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.videoShow.Recharge;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Binding a phone number, buying a 秀豆区 video, the update check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A number that passes the dialog's check; requestCode also uses it to look up the code the
	 * server recorded.
	 */
	private static final String PHONE = "13812345678";

	/**
	 * Runs after every test so that timers left by the activities it started do not fire into the
	 * next test.
	 */
	@After
	public void stopHomeTimers() {
		TestSupport.stopHomeTimers();
	}

	@Before
	public void setUp() throws Exception {
		// Resets the server so that gold, the bound number, the offered version and the last code
		// start from the same values in every test.
		TestSupport.admin("/admin/reset");
	}

	/**
	 * Turns the checked exception into an AssertionError so the call can be made inside idleUntil
	 * lambdas.
	 */
	private static String admin(String path) {
		try {
			return TestSupport.admin(path);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The app counts as logged in once user.id is non-zero; this waits up to 10 seconds of
		// idling for that.
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().user.id != 0, 10000));
		return main;
	}

	private static int serverGold() throws Exception {
		// Asks the server for the user stored under the app's saved imei, so gold can be compared
		// with the app's own figure.
		return new JSONObject(admin("/dong/getUserInfo.php?imei=" + MyAppData.getInst().pref.loadString("imei")))
				.getInt("gold");
	}

	// ---------------------------------------------------------------- 4: bind a phone number

	private static NewRegisterDialog openBindDialog(MainActivity main) {
		main.leftFragment.getView().findViewById(R.id.tellphonenumber).performClick();
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NewRegisterDialog, 3000));
		return (NewRegisterDialog) ShadowDialog.getLatestDialog();
	}

	/** Types PHONE, taps 获取验证码 and returns the code the server sent. */
	private static String requestCode(NewRegisterDialog dlg) {
		dlg.getEditText_phone().setText(PHONE);
		// PHONE passes the number check, so the send button is enabled before it is clicked.
		assertTrue(dlg.getgMessageButton().isEnabled());
		dlg.getgMessageButton().performClick();
		// Polls until the server has recorded a code for PHONE, then reads it once more to return
		// it.
		assertTrue(TestSupport.idleUntil(() -> !admin("/admin/lastCode?mobileNum=" + PHONE).isEmpty(), 5000));
		return admin("/admin/lastCode?mobileNum=" + PHONE);
	}

	@Test
	public void bindingWithTheRightCodeShowsTheNumberInTheLeftMenu() {
		MainActivity main = startMain();
		NewRegisterDialog dlg = openBindDialog(main);
		TextView getCode = dlg.getgMessageButton();
		String code = requestCode(dlg);
		// After sending, the button counts down in seconds; idling 61 seconds of main-looper time
		// lets the countdown run out and the label reset.
		assertTrue(TestSupport.idleUntil(() -> getCode.getText().toString().matches("\\d+秒"), 3000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新验证", getCode.getText().toString());

		// Submit stays disabled until a code is typed.
		assertFalse(dlg.getSubmitTextView().isEnabled());
		dlg.getEditText_message().setText(code);
		assertTrue(dlg.getSubmitTextView().isEnabled());
		dlg.getSubmitTextView().performClick();
		TextView number = (TextView) main.leftFragment.getView().findViewById(R.id.tellphonenumber);
		assertTrue(TestSupport.idleUntil(() -> number.getText().toString().equals(PHONE), 5000));
		assertFalse(dlg.isShowing());
		assertEquals(PHONE, MyAppData.getInst().user.phoneNum);
		// the number's white-to-black gradient reads on a light header
		int header = ((ColorDrawable) ((View) number.getParent()).getBackground()).getColor();
		assertTrue(Color.luminance(header) > 0.8f);
	}

	@Test
	public void bindRulesNumberFormEmptyNumberShortAndWrongCode() {
		MainActivity main = startMain();
		NewRegisterDialog dlg = openBindDialog(main);
		TextView getCode = dlg.getgMessageButton();
		getCode.performClick();
		assertEquals("未输入手机号", ShadowToast.getTextOfLatestToast());
		// Rejected forms: prefixes 12 and 16, ten digits, and a letter in place of a digit; the
		// accepted list below has 11 digits with prefixes 13, 15, 17 and 18.
		for (String bad : new String[] { "12812345678", "16812345678", "1381234567", "1381234567a" }) {
			dlg.getEditText_phone().setText(bad);
			assertFalse(bad, getCode.isEnabled());
		}
		for (String good : new String[] { "13012345678", "15012345678", "17012345678", "18012345678" }) {
			dlg.getEditText_phone().setText(good);
			assertTrue(good, getCode.isEnabled());
		}
		String code = requestCode(dlg);
		// Three digits of the real code are still too short to enable submit.
		dlg.getEditText_message().setText(code.substring(0, 3));
		assertFalse(dlg.getSubmitTextView().isEnabled());
		// Picks a four-digit code that is sure to differ from the real one.
		dlg.getEditText_message().setText(code.equals("0000") ? "1111" : "0000");
		dlg.getSubmitTextView().performClick();
		// a wrong code keeps the dialog open and says so
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("验证失败"), 5000));
		assertTrue(dlg.isShowing());
		// Idles a full second on a condition that never holds, giving a late server reply time to
		// arrive before checking that nothing was bound.
		TestSupport.idleUntil(() -> false, 1000);
		assertEquals("", MyAppData.getInst().user.phoneNum);
		assertEquals("未绑定手机号码",
				((TextView) main.leftFragment.getView().findViewById(R.id.tellphonenumber)).getText().toString());
	}

	// ---------------------------------------------------------------- 5: buy a paid 秀豆区 video

	/** Opens the server's 秀豆区 video id as the 秀豆区 list does; returns its buy dialog. */
	private static Dialog openPaidVideo(int id) throws Exception {
		// Looks up the entry with this id in the list the server returns and makes it the current
		// video, then opens the player with fromXiudouqu set.
		JSONArray videos = new JSONObject(admin("/dong/getVideoList.php?type=19")).getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++)
			if (videos.getJSONObject(i).getInt("id") == id)
				MyAppData.getInst().curVideoInfo = VideoInfo.fromJson(videos.getJSONObject(i));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEffectShowActivity.class)
				.putExtra("fromXiudouqu", true);
		Robolectric.buildActivity(VideoEffectShowActivity.class, intent).setup();
		// Expected to be the buy dialog that the player shows during setup.
		return ShadowDialog.getLatestDialog();
	}

	private static ShadowVideoView video() {
		// The player's VideoView is found through the activity's static context field.
		return shadowOf((VideoView) VideoEffectShowActivity.context.findViewById(R.id.video_view_ijk));
	}

	@Test
	public void buyingWithEnoughGoldTakesThePriceAndPlays() throws Exception {
		startMain();
		Dialog dlg = openPaidVideo(5); // price 10, gold 300
		Button buy = (Button) dlg.findViewById(R.id.text2);
		assertEquals("立即购买", buy.getText().toString());
		assertNull(video().getVideoURIString());
		buy.performClick();
		// 300 minus the price of 10 is 290, first in the app and then on the server.
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().user.gold == 290, 5000));
		assertEquals(290, serverGold());
		assertFalse(dlg.isShowing());
		// Once bought, the dialog closes and the player starts the server's file for video 5.
		assertEquals("http://203.0.113.10/dong/res/5.mp4", video().getVideoURIString());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
	}

	@Test
	public void tooLittleGoldOffersRechargeAndTakesNothing() throws Exception {
		for (int i = 0; i < 5; i++)
			admin("/dong/consume.php?updateType=1&userId=1&videoId=7"); // 300 - 5 * 50
		admin("/dong/consume.php?updateType=1&userId=1&videoId=6"); // - 30 = 20
		// The app starts only after the gold was spent, so it sees 20, which is less than video
		// 6's price of 30, and the button offers a recharge.
		startMain();
		Dialog dlg = openPaidVideo(6);
		Button buy = (Button) dlg.findViewById(R.id.text2);
		assertEquals("余额不足  请先充值", buy.getText().toString());
		buy.performClick();
		// The button starts Recharge instead of buying; the test then builds that activity from
		// the captured intent.
		Intent next = shadowOf(VideoEffectShowActivity.context).getNextStartedActivity();
		assertEquals(Recharge.class.getName(), next.getComponent().getClassName());
		// Alipay without Money open reaches the stand-in, which answers unpaid
		Recharge recharge = Robolectric.buildActivity(Recharge.class, next).setup().get();
		recharge.findViewById(R.id.zhifubao).performClick();
		recharge.findViewById(R.id.pay).performClick();
		assertTrue(TestSupport.idleUntil(() -> "支付未完成：用户中途取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// An unpaid recharge leaves the server at 20 and nothing is played.
		assertEquals(20, serverGold());
		assertNull(video().getVideoURIString());
	}

	@Test
	public void serverRefusingThePurchaseSaysSoAndDoesNotPlay() throws Exception {
		startMain(); // gold 300 on the app's side
		Dialog dlg = openPaidVideo(7);
		// The gold is spent on the server after the dialog is shown (6 times 50 is 300), so the
		// app still believes it has 300 while the server refuses the purchase.
		for (int i = 0; i < 6; i++)
			admin("/dong/consume.php?updateType=1&userId=1&videoId=7"); // spent elsewhere: 0 left
		dlg.findViewById(R.id.text2).performClick();
		assertTrue(TestSupport.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A refused purchase keeps the dialog open and starts no video.
		assertTrue(dlg.isShowing());
		assertNull(video().getVideoURIString());
		assertEquals(0, serverGold());
	}

	// ---------------------------------------------------------------- 6: update check

	private static CommonActivity openAbout() {
		// Opens CommonActivity as the about page and taps the version row, which starts the check.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("typeName", "关于");
		CommonActivity about = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		about.findViewById(R.id.versionRL).performClick();
		return about;
	}

	private static boolean offerShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded; otherwise the download's progress
		// dialog would count as an offer.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
	}

	@Test
	public void aboutCheckSaysTheSameVersionIsCurrent() {
		openAbout();
		assertTrue(TestSupport.idleUntil(
				() -> "当前已经是最新版本，不需要更新".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(offerShown());
	}

	/** About with version 2.0 on the server: accepts the offer, returns the download's progress dialog. */
	private static ProgressDialog acceptNewerVersion(CommonActivity about) {
		assertTrue(TestSupport.idleUntil(AccountTest::offerShown, 5000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 3000));
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aboutCheckOffersANewerVersionDownloadsAndInstalls() {
		admin("/admin/setVersion?version=2.0");
		// Storage must be mounted or getFileFromServer fails before it connects.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonActivity about = openAbout();
		ProgressDialog progress = acceptNewerVersion(about);
		// A one-element array lets the lambda keep the intent it found.
		Intent[] install = { null };
		// Up to 15 seconds for the download to finish and the install intent to be started.
		assertTrue(TestSupport.idleUntil(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.length() > 0);
		// The max comes from the content length and the progress from the byte count, so both
		// equal the file's size.
		assertEquals(apk.length(), progress.getMax());
		assertEquals(apk.length(), progress.getProgress());
	}

	@Test
	public void updateWithoutStorageSaysTheDownloadFailedAndInstallsNothing() {
		admin("/admin/setVersion?version=2.0");
		// With storage removed the download fails at once; the app must show the failure toast,
		// close the progress dialog and start no install.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CommonActivity about = openAbout();
		ProgressDialog progress = acceptNewerVersion(about);
		assertTrue(TestSupport.idleUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(progress.isShowing());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void startCheckIsQuietWhenNothingIsNewAndOffersANewVersionOnce() {
		startMain();
		// With the server on the app's own version, the startup check shows neither a toast nor an
		// offer.
		TestSupport.idleUntil(() -> false, 1500);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(offerShown());
		admin("/admin/setVersion?version=2.0");
		// After the server's version is raised, the next start offers it; once that offer is
		// dismissed, a third start shows none.
		startMain();
		assertTrue(TestSupport.idleUntil(AccountTest::offerShown, 5000));
		ShadowDialog.getLatestDialog().dismiss();
		startMain();
		TestSupport.idleUntil(() -> false, 1500);
		assertFalse(offerShown());
	}
}
