/*
 * Shows two areas, downloaded videos and the user's own DIY uploads. Each area is a VideoFragment
 * paired with a Blank placeholder in the same container, so switching between list and placeholder
 * is only a hide/show pair. onCreate adds all four fragments. onResume then checks the local list
 * to choose which of the first pair to show, and reloads whichever lists already have views. The
 * DIY pair is switched from outside, through the static context, by calling addBlankFragment or
 * addNormalFragment.
 */
package com.skt.slxx.show.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.videoShow.Blank;
import com.skt.slxx.show.videoShow.VideoFragment;

/**
 * 我的视频：上面是已下载的视频，下面是自己上传的 DIY 视频；没有视频时显示空白页
 */
public class LocalAndDiy extends FragmentActivity {

	/** DIY 列表加载完后通过它切换空白页/列表页 */
	public static Context context;

	/**
	 * Kept so onResume and the two public switch methods can run hide/show transactions on the
	 * same four fragments.
	 */
	private FragmentManager mFragMgr;
	// 已下载
	private VideoFragment localFragment;
	private Blank localBlank;
	// DIY
	private VideoFragment diyFragment;
	private Blank diyBlank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_and_diy);
		context = this;
		findViewById(R.id.local_diy_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 管理 DIY 视频：在 CommonVideoActivity 里长按删除（删除要等服务器回复）
		findViewById(R.id.local_diy_manage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalAndDiy.this, CommonVideoActivity.class);
				intent.putExtra("pageIndex", 14);
				intent.putExtra("typeName", "我的DIY");
				startActivity(intent);
			}
		});

		mFragMgr = getSupportFragmentManager();
		// 已下载的视频列表（页8）和它的空白页
		localFragment = VideoFragment.newInstance(8);
		localBlank = new Blank();
		// DIY 视频（类型14，从服务器加载）和它的空白页，加载结果出来前先显示列表
		diyFragment = VideoFragment.newInstance(14);
		diyBlank = new Blank();
		diyBlank.bothEmpty = true;
		// commitNow applies the adds at once instead of queueing them, so onResume and the switch
		// methods can hide or show these fragments right away. diyBlank starts hidden, so the DIY
		// list is what shows first.
		mFragMgr.beginTransaction()
				.add(R.id.local_content, localFragment)
				.add(R.id.local_content, localBlank)
				.add(R.id.diy_content, diyFragment)
				.add(R.id.diy_content, diyBlank)
				.hide(diyBlank)
				.commitNow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 下载的视频可能在别处删除或新增
		boolean noLocal = MyAppData.getInst().mgr.queryLocalList().isEmpty();
		// Checked again on every resume, so the local pair follows downloads added or removed
		// while this screen was in the background.
		if (noLocal) {
			// 空白页默认没有文字，写上已下载的提示
			View blank = localBlank.getView();
			// The placeholder's view may not exist yet, for example on the first resume. In that
			// case only its visibility is switched and the texts are left as the default.
			if (blank != null) {
				((TextView) blank.findViewById(R.id.relative_text_name)).setText("还没有下载的视频");
				((TextView) blank.findViewById(R.id.relative_text_introduce)).setText("设为来电秀的视频下载后会出现在这里");
			}
			mFragMgr.beginTransaction().hide(localFragment).show(localBlank).commit();
		} else {
			mFragMgr.beginTransaction().show(localFragment).hide(localBlank).commit();
			// The reload is skipped until the fragment has built its view.
			if (localFragment.getView() != null) {
				localFragment.loadVideoData(8);
			}
		}
		// 管理页里可能删了 DIY 视频
		if (diyFragment.getView() != null) {
			diyFragment.loadVideoData(14);
		}
	}

	/**
	 * DIY 视频为空：显示空白页
	 */
	public void addBlankFragment() {
		// Does nothing while finishing or after state is saved, because a plain commit then throws
		// IllegalStateException.
		if (isFinishing() || mFragMgr.isStateSaved()) {
			return;
		}
		mFragMgr.beginTransaction().hide(diyFragment).show(diyBlank).commit();
	}

	/**
	 * DIY 视频不为空：显示列表
	 */
	public void addNormalFragment() {
		if (isFinishing() || mFragMgr.isStateSaved()) {
			return;
		}
		mFragMgr.beginTransaction().show(diyFragment).hide(diyBlank).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer instance's reference is not
		// wiped.
		if (context == this) {
			context = null;
		}
	}
}
