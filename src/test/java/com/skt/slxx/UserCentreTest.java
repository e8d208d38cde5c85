/*
 * Walks the user-centre screens by hand. Each test resets the stub server and Api's counters, then
 * launches MainActivity through start, which can bind a phone on the server first. Each tap that
 * starts an activity is caught by next or nextIntent, and next builds and sets up that activity in
 * Robolectric, so every hop in a chain is explicit. Server state is read back through user() and
 * srv, which call the stub server directly. Waits go through until, which runs the main looper for
 * up to 8 s and fails the test on timeout.
 */
package com.skt.slxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Layout;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.carrierbilling.web.CarrierWebBilling;
import com.count.ctc.Api;
import com.skt.slxx.show.commonShow.CommonActivity;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.main.DownloadActivity;
import com.skt.slxx.show.main.LocalAndDiy;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.main.Money;
import com.skt.slxx.show.main.VipPay;
import com.skt.slxx.show.shotVideo.photoalbum.ChangeText;
import com.skt.slxx.show.shotVideo.photoalbum.ChangeTextCard;
import com.skt.slxx.show.userCenter.AnswerModeActivity;
import com.skt.slxx.show.userCenter.LinkmenCardActivity;
import com.skt.slxx.show.userCenter.LinkmenRingActivity;
import com.skt.slxx.show.videoShow.AdverTiseMent;
import com.skt.slxx.show.videoShow.MyCard;
import com.skt.slxx.show.videoShow.MyShow;
import com.skt.slxx.show.videoShow.OftenProblem;
import com.skt.slxx.show.videoShow.Recharge;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.tools.Tool;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card, my show, the left menu, Money and payments, settings/about/feedback, ads. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * Bound on the server by start(PHONE) and by the card test, then expected to show up in the
	 * app's user data.
	 */
	private static final String PHONE = "13912345678";
	/**
	 * Set by start; it is the activity whose started intents the helpers catch.
	 */
	private MainActivity main;

	@After
	public void stopHomeTimers() {
		TestSupport.stopHomeTimers();
	}

	@Before
	public void setUp() {
		srv("/admin/reset");
		// Api's counts are read statically, so they are cleared here; that lets the ad test expect
		// exact values such as one click.
		Api.clear();
	}

	@Test
	public void cardBindsFirstThenChangesItsVideoOnTheServer() {
		// No phone is bound yet, so the first tap on the card must ask to register instead of
		// opening MyCard.
		start(null);
		View home = main.homeFragment.getView();
		tap(home, R.id.showcard);
		assertTrue(ShadowDialog.getLatestDialog() instanceof NewRegisterDialog);
		// The number is bound on the server directly. loadUserInfo then fetches the user again,
		// and until waits for that reply to land.
		srv("/dong/updateUserInfo.php?updateType=bindPhone&userId=1&myPhoneNum=" + PHONE);
		MyAppData.getInst().loadUserInfo();
		until(() -> PHONE.equals(MyAppData.getInst().user.phoneNum));
		tap(home, R.id.showcard);
		MyCard card = next(main, MyCard.class).get();
		TextView title = (TextView) card.findViewById(R.id.my_card_video_title);
		until(() -> "电影片段二".contentEquals(title.getText()));
		// a downloaded video to choose from
		MyAppData.getInst().mgr.setLocalVideoInfo(MyAppData.getInst().mgr.getLocalVideoInfo(8));
		tap(card, R.id.my_card_change);
		// The picker's video fragment view is itself an AdapterView. Clicking position 0 picks the
		// first video, and the title is then expected to follow the server's answer.
		CommonVideoActivity pick = next(card, CommonVideoActivity.class).get();
		((AdapterView<?>) pick.videoFragment.getView()).performItemClick(null, 0, 0);
		// shown from the server's answer
		until(() -> "搞笑来电".contentEquals(title.getText()));
	}

	@Test
	public void cardContactsAndTextArePublished() {
		// The phone is bound before launch, so the card opens directly.
		start(PHONE);
		tap(main.homeFragment.getView(), R.id.showcard);
		ActivityController<MyCard> card = next(main, MyCard.class);
		tap(card.get(), R.id.my_card_contacts);
		LinkmenCardActivity contacts = next(card.get(), LinkmenCardActivity.class).get();
		// edit always works on row 0. Each confirmed edit goes to the server, and user() is polled
		// until the new number appears there.
		edit(contacts, R.id.phoneNum, "13700000001");
		until(() -> user().contains("13700000001"));
		// an empty video id changes nothing; the row's next edit sends the number it now has
		edit(contacts, R.id.videoName, "");
		edit(contacts, R.id.phoneNum, "13700000002");
		until(() -> user().contains("13700000002") && !user().contains("13700000001"));

		tap(card.get(), R.id.my_card_publish);
		ChangeText text = next(card.get(), ChangeText.class).get();
		tap(text, R.id.whole_people);
		next(text, ChangeTextCard.class);
		EditText input = (EditText) text.findViewById(R.id.chang_text);
		// The surrounding spaces must be trimmed: the card later shows the text without them.
		input.setText(" 欢迎来电 ");
		shadowOf(text).setCurrentFocus(input); // the user typed there
		tap(text, R.id.pubilsh);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// The card is paused and resumed before it is read, so the value checked is the one shown
		// after resuming.
		card.pause().resume();
		assertEquals("欢迎来电", text(card.get(), R.id.my_card_text));
	}

	@Test
	public void myShowListsRingContactsAndSendsAnEditedVideo() {
		start(null);
		tap(main.homeFragment.getView(), R.id.myshow);
		MyShow show = next(main, MyShow.class).get();
		ListView rows = (ListView) show.findViewById(R.id.my_show_ring_list);
		// After the reset, row 0 reads name, two spaces, then number.
		assertTrue(rows.getAdapter().getItem(0).toString().startsWith("王五  13800000002"));
		tap(show, R.id.my_show_edit_ring);
		LinkmenRingActivity ring = next(show, LinkmenRingActivity.class).get();
		// An empty video id is confirmed first and must change nothing; the phone edit after it is
		// what the server has to record.
		edit(ring, R.id.videoName, "");
		edit(ring, R.id.phoneNum, "13700000002");
		// the server has it, and its reply is in before the next edit (replies may come back in any order)
		until(() -> user().contains("13700000002")
				&& rows.getAdapter().getItem(0).toString().startsWith("王五  13700000002"));
		// With video id 8 set, the row gets a second line holding that video's title.
		edit(ring, R.id.videoName, "8");
		until(() -> "王五  13700000002\n搞笑来电".equals(rows.getAdapter().getItem(0)));
	}

	@Test
	public void leftMenuItemsOpenTheirScreensAndUnboundNumberAsksToBind() {
		start(null);
		View menu = main.leftFragment.getView();
		TextView number = (TextView) menu.findViewById(R.id.tellphonenumber);
		// With no bound number, the menu shows a placeholder, and tapping it must open
		// NewRegisterDialog.
		assertEquals("未绑定手机号码", number.getText().toString());
		number.performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof NewRegisterDialog);
		// The three arrays line up by index: item i must start screens[i] with typeName extras[i],
		// where null means no such extra. About and feedback share CommonActivity and differ only
		// in that extra.
		int[] items = { R.id.downloadRL, R.id.myvideoRL, R.id.draftRL, R.id.aboutRL, R.id.feedbackRL };
		Class<?>[] screens = { DownloadActivity.class, LocalAndDiy.class, CommonVideoActivityHasRecommend.class,
				CommonActivity.class, CommonActivity.class };
		String[] extras = { null, null, null, "关于", "意见反馈" };
		for (int i = 0; i < items.length; i++) {
			tap(menu, items[i]);
			Intent it = nextIntent(main, screens[i]);
			assertEquals(extras[i], it.getStringExtra("typeName"));
		}
		// a tap, then leaving the screen within the 300 ms: nothing opens, nothing breaks
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		tap(left.get().leftFragment.getView(), R.id.myvideoRL);
		left.pause().stop().destroy();
		// Idles 600 ms, twice the delay in the comment above, so a start that had survived the
		// destroy would have been posted by now.
		TestSupport.idleUntil(() -> false, 600);
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void moneyShowsBalanceAndEveryPaymentRouteAnswersUnpaid() {
		start(PHONE);
		tap(main.leftFragment.getView(), R.id.enter);
		Money money = next(main, Money.class).get();
		// This is the balance after the bind; the last check demands it is still 300 after every
		// unpaid attempt.
		assertEquals("300 秀豆", text(money, R.id.money_gold));
		tap(money, R.id.money_problem);
		tap(next(money, OftenProblem.class).get(), R.id.KTVIP);
		tap(money, R.id.money_vip);
		VipPay vip = next(money, VipPay.class).get();
		tap(vip, R.id.vip3);
		tap(vip, R.id.pay);
		// No package of that name is installed yet, so this route stops at a toast before any
		// request.
		assertEquals("您未安装微信，暂无法使用微信支付", ShadowToast.getTextOfLatestToast());
		tap(vip, R.id.zhifubao);
		tap(vip, R.id.pay);
		until(() -> "支付未完成：用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
		// PayTask.lastOrder holds the order string last given to the pay stub. The vip3 plan must
		// appear there as 20.00.
		assertTrue(PayTask.lastOrder.contains("total_fee=\"20.00\""));
		tap(vip, R.id.huafei);
		tap(vip, R.id.pay);
		until(() -> "支付未完成：用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
		// The same plan must reach the carrier stub's order with the field ,2000,.
		assertTrue(CarrierWebBilling.lastOrder.contains(",2000,"));

		tap(money, R.id.money_recharge);
		Recharge recharge = next(money, Recharge.class).get();
		tap(recharge, R.id.price_10);
		tap(recharge, R.id.pay);
		// price_10 on the default route must reach the carrier stub with 1500 in its order; the
		// same amount is checked as total_fee on the next route.
		until(() -> CarrierWebBilling.lastOrder.contains(",1500,"));
		// with WeChat installed the request reaches WeChat, which answers unpaid
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Installing a package named com.tencent.mm in the shadow package manager turns the
		// earlier "not installed" toast into a request sent through WXAPIFactory.
		shadowOf(money.getPackageManager()).installPackage(wx);
		tap(recharge, R.id.weixin);
		tap(recharge, R.id.pay);
		until(() -> "支付未完成：用户取消".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(WXAPIFactory.lastReq.extData.contains("total_fee=1500"));
		// None of the unpaid routes may change the server's user: gold stays 300 and isVip stays
		// "0".
		assertTrue(user().contains("\"gold\":300") && user().contains("\"isVip\":\"0\""));
	}

	@Test
	public void settingsSwitchIsKeptAndCacheCountsDownloadsAndImages() throws Exception {
		start(null);
		// 3 << 20 is 3145728 bytes and 1 << 20 is 1048576. The cache line must read 4.00MB, so the
		// download folder and the image disc cache are both counted.
		fill(new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, "big.mp4"), 3 << 20);
		fill(new File(MyAppData.getInst().imageLoader.getDiscCache().getDirectory(), "big"), 1 << 20);
		tap(main, R.id.main_set);
		CommonActivity set = next(main, CommonActivity.class).get();
		assertEquals("4.00MB", text(set, R.id.clearCacheValue));
		View answer = set.findViewById(R.id.answerModeRL);
		assertTrue(answer.isShown());
		answer.performClick();
		nextIntent(set, AnswerModeActivity.class);
		// setModeRL turns video showing off. A fresh CommonActivity must then show the off state,
		// so the setting has to be stored, not only held in the screen.
		tap(set, R.id.setModeRL);
		assertFalse(MyAppData.getIsShowVideo(set));
		tap(main, R.id.main_set);
		set = next(main, CommonActivity.class).get();
		assertEquals("关闭", text(set, R.id.modeStateValue));
	}

	@Test
	public void aboutMarksANewerVersionAndFeedbackKeepsContactsUpTo38() {
		// The server version is set before launch, so the start-up check already sees 9.9 and
		// stores it as appNewVersion.
		srv("/admin/setVersion?version=9.9");
		start(null);
		until(() -> "9.9".equals(MyAppData.getInst().pref.loadString("appNewVersion")));
		View menu = main.leftFragment.getView();
		tap(menu, R.id.aboutRL);
		CommonActivity about = next(main, CommonActivity.class).get();
		assertEquals(Tool.getVersionName(about), text(about, R.id.version));
		// With 9.9 stored, About must show the installed version name and the update icon.
		assertTrue(about.findViewById(R.id.version_update_icon).isShown());

		tap(menu, R.id.feedbackRL);
		CommonActivity fb = next(main, CommonActivity.class).get();
		tap(fb, R.id.contactInformationRL);
		AdapterView<?> type = (AdapterView<?>) fb.findViewById(R.id.spinner1);
		EditText input = (EditText) fb.findViewById(R.id.editText1);
		TextView saved = (TextView) fb.findViewById(R.id.contactInformation);
		// Four contact types in spinner order, each added with actionTV. The 50 ms idle after
		// setSelection lets the spinner's selection callback run before the text is typed.
		String[] values = { "a@b.cn", "12345", "13800000000", "x" };
		for (int i = 0; i < 4; i++) {
			type.setSelection(i);
			TestSupport.idleUntil(() -> false, 50);
			input.setText(values[i]);
			tap(fb, R.id.actionTV);
		}
		// the fourth entry would pass 38 characters: refused, the line stays
		assertEquals("输入字符过长！请控制在38个汉字内", ShadowToast.getTextOfLatestToast());
		// The three accepted entries each end with two spaces, so the line is 37 characters long:
		// 11 + 10 + 16. Any fourth entry would pass 38, so it is refused.
		assertEquals("邮箱:a@b.cn  QQ:12345  手机:13800000000  ", saved.getText().toString());
		// a row just as wide as the line: it wraps beside the label, inside its row
		ViewGroup row = (ViewGroup) fb.findViewById(R.id.contactInformationRL);
		// line is the width the saved text needs on one line, rounded up. The row is measured at
		// exactly that plus its padding, with its height from its own layout params, so the label
		// leaves too little room and the text must wrap.
		int line = (int) Math.ceil(Layout.getDesiredWidth(saved.getText(), saved.getPaint()));
		row.measure(MeasureSpec.makeMeasureSpec(row.getPaddingLeft() + row.getPaddingRight() + line, MeasureSpec.EXACTLY),
				ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, row.getLayoutParams().height));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		// The label must end before the text begins, and the wrapped text must still fit inside
		// the row's height.
		assertTrue(row.getChildAt(0).getRight() <= saved.getLeft());
		assertTrue(saved.getBottom() <= row.getHeight());
	}

	@Test
	public void adsOpenTheirPagesAndAreCounted() {
		start(null);
		AdapterView<?> gallery = (AdapterView<?>) main.homeFragment.getView().findViewById(R.id.myGallery);
		// Waits until a show has been counted under "4", meaning the gallery has shown an ad.
		until(() -> Api.getShowCount("4") > 0);
		// Clicks position 500 with id 500. The ad page must open with the ad's url, and exactly
		// one click must be counted under "4".
		gallery.performItemClick(null, 500, 500);
		assertEquals(1, Api.getClickCount("4"));
		assertEquals("http://203.0.113.10/gunfight/index.html",
				next(main, AdverTiseMent.class).get().getIntent().getStringExtra("url"));
		// the html item of the ranking page's 其他 list
		tap(main, R.id.main_tab_rank);
		// Lets the ranking fragment build its views before its pager is looked up.
		TestSupport.idleUntil(() -> false, 300);
		((android.support.v4.view.ViewPager) main.rankingFragment.getView().findViewById(R.id.pager_rank)).setCurrentItem(3);
		VideoFragment[] other = new VideoFragment[1];
		// The pager's child fragments fill asynchronously, so htmlList is polled. The one-element
		// array lets the lambda hand its result out.
		until(() -> (other[0] = htmlList()) != null);
		int at = 0;
		// Finds the first .html item; htmlList only returns a fragment that holds one.
		while (!other[0].videoList.get(at).videoPath.endsWith(".html"))
			at++;
		AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) other[0].getView()
				.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		int shown = Api.getShowCount("3");
		// Building the item's view alone must count one show under "3". The tap on its button then
		// opens the ad page at that item's path and counts one click.
		View item = grid.getAdapter().getView(at, null, grid);
		assertEquals(shown + 1, Api.getShowCount("3"));
		tap(item, R.id.button);
		assertEquals(other[0].videoList.get(at).videoPath,
				nextIntent(main, AdverTiseMent.class).getStringExtra("url"));
		assertEquals(1, Api.getClickCount("3"));
	}

	/**
	 * Returns the first child VideoFragment of the ranking page that has a view and a video whose
	 * path ends in .html, or null when there is none yet.
	 */
	private VideoFragment htmlList() {
		for (Object f : main.rankingFragment.getChildFragmentManager().getFragments())
			if (f instanceof VideoFragment && ((VideoFragment) f).getView() != null)
				for (com.skt.slxx.object.VideoInfo v : ((VideoFragment) f).videoList)
					if (v.videoPath.endsWith(".html"))
						return (VideoFragment) f;
		return null;
	}

	/**
	 * Binds phone on the server first when one is given. It then waits up to 10 s until the app
	 * has a user id and the home list has videos, since the tests need both.
	 */
	private void start(String phone) {
		if (phone != null)
			srv("/dong/updateUserInfo.php?updateType=bindPhone&userId=1&myPhoneNum=" + phone);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> MyAppData.getInst().user.id != 0
				&& !main.homeFragment.videoList.isEmpty(), 10000));
	}

	/** Taps a row's field in a contacts list, types the value and confirms. */
	private static void edit(Activity list, int field, String value) {
		// The tap on row 0's field opens an AlertDialog whose view is the EditText; the positive
		// button confirms the typed value.
		ListView lv = (ListView) list.findViewById(R.id.linkmenLV);
		lv.getChildAt(0).findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Intent nextIntent(Activity from, Class<?> cls) {
		// 8 s, the same limit as until.
		return TestSupport.nextIntent(from, cls, 8000);
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup();
	}

	private static void fill(File f, int size) throws java.io.IOException {
		// Creates the parent folders, then sets only the length without writing data, so the
		// file's size is exactly the size asked for.
		f.getParentFile().mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
	}

	/** The server's user as it stands now. */
	private static String user() {
		// The imei the app stored is the key the server looks the user up by.
		return srv("/dong/getUserInfo.php?imei=" + MyAppData.getInst().pref.loadString("imei"));
	}

	private static String srv(String pathQuery) {
		try {
			return TestSupport.admin(pathQuery);
		} catch (Exception e) {
			// Wrapping the checked exception lets srv and user() be called inside until's lambdas.
			throw new AssertionError(e);
		}
	}

	/**
	 * Accepts a View or an Activity. Anything else fails with ClassCastException, and an id that
	 * isn't found fails with NullPointerException.
	 */
	private static void tap(Object in, int id) {
		(in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id)).performClick();
	}

	private static void until(java.util.function.BooleanSupplier done) {
		assertTrue(TestSupport.idleUntil(done, 8000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
