/*
 * Hosts the main screen: a top bar, a toggled left menu fragment and a two-page ViewPager with
 * home at 0 and ranking at 1, whose tab labels are recolored on every page change. onCreate
 * publishes the static context, prepares MyAppData and the user before the layout is inflated,
 * starts a silent update check and registers a broadcast receiver that onDestroy unregisters.
 * Other screens call back in through the public fields and methods. updateUserInfo refreshes
 * whichever of the left menu, ranking tabs, MyCard and MyShow currently exist, and toRankingPager
 * jumps to page 1.
 */
package com.skt.slxx.show.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.commonShow.CommonActivity;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.show.videoShow.MyCard;
import com.skt.slxx.show.videoShow.MyShow;
import com.skt.slxx.show.videoShow.RankingVideoFragmentList;
import com.skt.slxx.show.videoShow.VideoFragmentGridHasSlide;
import com.skt.slxx.tools.versionUpdate.VersionUpdate;

/**
 * 主界面：顶部栏（左侧菜单、搜索、设置），两页：首页和排行
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 应用里没有自己引用的代码通过它弹 Toast、发广播 */
	public static Context context;
	public ViewPager pager;
	public LeftFragment leftFragment;
	public VideoFragmentGridHasSlide homeFragment;
	public RankingVideoFragmentList rankingFragment;

	private View leftMenu;
	private EditText searchET;
	private TextView tabHome, tabRank;

	/** 给好友设置来电视频完成（LinkmensRingActivity、LocalVideo 发出） */
	private final BroadcastReceiver selectFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Toast.makeText(MainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
			// 先选联系人再选视频的流程：选择已用完，关闭还开着的选择页
			MyAppData.getInst().selectedPhoneNum.clear();
			if (CommonVideoActivityHasRecommend.context != null) {
				CommonVideoActivityHasRecommend.context.finish();
			}
			if (LinkmensRingActivity.curActivity != null) {
				LinkmensRingActivity.curActivity.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before init so code run during startup can already reach the activity through
		// context.
		context = this;
		// 用户信息和本地数据要在界面之前准备好（左侧菜单读取 user）
		MyAppData.getInst().init(this);
		MyAppData.getInst().loadUserInfo();

		setContentView(R.layout.activity_main);
		initView();

		// 自动检查更新：没有新版本时不提示
		new VersionUpdate(this).checkAndUpdate(true);

		// Paired with the unregisterReceiver call in onDestroy. The receiver runs only while this
		// activity lives.
		registerReceiver(selectFinishReceiver, new IntentFilter("com.zc.setFriendVideo.selectFinish"));
	}

	private void initView() {
		leftMenu = findViewById(R.id.main_left_menu);
		searchET = (EditText) findViewById(R.id.main_search_et);
		tabHome = (TextView) findViewById(R.id.main_tab_home);
		tabRank = (TextView) findViewById(R.id.main_tab_rank);
		findViewById(R.id.main_menu_btn).setOnClickListener(this);
		findViewById(R.id.main_search_btn).setOnClickListener(this);
		findViewById(R.id.main_set).setOnClickListener(this);
		tabHome.setOnClickListener(this);
		tabRank.setOnClickListener(this);
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		leftFragment = new LeftFragment();
		// replace, not add, so the menu container holds just this one fragment.
		fm.beginTransaction().replace(R.id.main_left_menu, leftFragment).commit();

		// 首页：类型5的列表，带画廊
		homeFragment = new VideoFragmentGridHasSlide();
		// Configured before the pager attaches it, so the fragment has its type and name when it
		// builds its view.
		homeFragment.init_data(null, 5, "首页");
		rankingFragment = new RankingVideoFragmentList();

		pager = (ViewPager) findViewById(R.id.main_pager);
		// The adapter returns the two field instances, so position 0 is homeFragment and position
		// 1 is rankingFragment.
		pager.setAdapter(new MainPagerAdapter(fm));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the home tab is colored here once.
		selectTab(0);
	}

	private void selectTab(int position) {
		// The selected tab is red and the other is grey. For example, position 1 gives home
		// #333333 and rank #E8404A.
		tabHome.setTextColor(position == 0 ? Color.parseColor("#E8404A") : Color.parseColor("#333333"));
		tabRank.setTextColor(position == 1 ? Color.parseColor("#E8404A") : Color.parseColor("#333333"));
	}

	/**
	 * 首页画廊跳到排行页的图片栏目
	 */
	public void toRankingPager() {
		pager.setCurrentItem(1);
		// toDiy is called only if the ranking page has already built its view. Otherwise the jump
		// just switches pages.
		if (rankingFragment.getView() != null) {
			rankingFragment.toDiy();
		}
	}

	/**
	 * 用户信息返回后刷新：左侧菜单的号码、排行的栏目
	 */
	public void updateUserInfo() {
		if (leftFragment.getView() != null) {
			String phoneNum = MyAppData.getInst().user.phoneNum;
			// A number of null, the literal text "null" or "" counts as unbound, and the left menu
			// is then left unchanged.
			if (phoneNum != null && !phoneNum.equals("null") && !phoneNum.equals("")) {
				leftFragment.updateData();
			}
		}
		// The ranking tabs are rebuilt only when its view exists and at least one video type page
		// is loaded.
		if (rankingFragment.getView() != null && MyAppData.getInst().videoTypePages != null
				&& MyAppData.getInst().videoTypePages.length > 0) {
			rankingFragment.upDateType();
		}
		// 打开着的我的名片、我的秀（更换名片视频、改联系人的回复）
		if (MyCard.context != null) {
			MyCard.context.updateCard();
		}
		if (MyShow.context != null) {
			MyShow.context.showData();
		}
	}

	private void search() {
		// Trimmed first, so a keyword of only spaces gets the empty-input toast and no search.
		String keyword = searchET.getText().toString().trim();
		if (keyword.equals("")) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The keyboard is hidden before the results screen opens so it does not stay over the next
		// page.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("pageIndex", 20);
		intent.putExtra("typeName", "搜索");
		intent.putExtra("parameter1", keyword);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_btn:
			// Each tap flips the menu between VISIBLE and GONE.
			leftMenu.setVisibility(leftMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.main_search_btn:
			search();
			break;
		case R.id.main_set:
			Intent set = new Intent(this, CommonActivity.class);
			set.putExtra("typeName", "设置");
			startActivity(set);
			break;
		case R.id.main_tab_home:
			// 已在首页时回到顶部
			if (pager.getCurrentItem() == 0) {
				homeFragment.scrollToTop();
			} else {
				pager.setCurrentItem(0);
			}
			break;
		case R.id.main_tab_rank:
			// Tapping the current ranking tab scrolls it to the top, the same as the home tab.
			if (pager.getCurrentItem() == 1) {
				rankingFragment.scrollToToop();
			} else {
				pager.setCurrentItem(1);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先收起左侧菜单
		if (keyCode == KeyEvent.KEYCODE_BACK && leftMenu.getVisibility() == View.VISIBLE) {
			leftMenu.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Runs whenever another screen covers this one, so the menu is closed on return.
		super.onStop();
		// 打开别的页面后收起菜单
		leftMenu.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(selectFinishReceiver);
		super.onDestroy();
	}

	/**
	 * Serves the two fixed pages: position 0 is home and any other position is ranking.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return homeFragment;
			}
			return rankingFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
