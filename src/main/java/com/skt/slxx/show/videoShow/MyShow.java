package com.skt.slxx.show.videoShow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.userCenter.LinkmenRingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的秀：默认来电视频和给好友设置的来电视频
 */
public class MyShow extends Activity implements View.OnClickListener {
	/** 用户信息更新后通过它刷新；页面关闭后为 null */
	public static MyShow context;
	private ImageView defaultImg;
	private TextView defaultTitle, ringEmpty;
	private ListView ringList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_show);
		context = this;
		defaultImg = (ImageView) findViewById(R.id.my_show_default_img);
		defaultTitle = (TextView) findViewById(R.id.my_show_default_title);
		ringEmpty = (TextView) findViewById(R.id.my_show_ring_empty);
		ringList = (ListView) findViewById(R.id.my_show_ring_list);
		findViewById(R.id.my_show_back).setOnClickListener(this);
		findViewById(R.id.my_show_change_default).setOnClickListener(this);
		findViewById(R.id.my_show_edit_ring).setOnClickListener(this);
	}

	/**
	 * 从其它页面回来时（换了默认视频、改了联系人）重新显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showData();
	}

	/**
	 * 显示默认来电视频和好友来电视频
	 */
	public void showData() {
		VideoInfo info = MyAppData.getInst().defaultVideoInfo;
		// 没有视频地址表示没有设置（自己拍的视频 id 为 -1，但有地址）
		if (info != null && info.videoPath != null && !info.videoPath.equals("")) {
			// A set default with no title is shown as "自拍视频".
			defaultTitle.setText(info.title == null ? "自拍视频" : info.title);
			String img = info.imgPath;
			// 本地图片要带 file:// 才能加载
			if (img != null && !img.contains("://")) {
				img = "file://" + img;
			}
			MyAppData.getInst().imageLoader.displayImage(img, defaultImg, MyAppData.getInst().options, null);
		} else {
			defaultTitle.setText("还没有设置默认来电视频");
			defaultImg.setImageDrawable(null);
		}

		List<String> rows = new ArrayList<String>();
		List<Linkmen> linkmens = MyAppData.getInst().user.linkmensRing;
		// A null list leaves rows empty, so only the empty hint shows.
		if (linkmens != null) {
			for (Linkmen linkmen : linkmens) {
				String name = linkmen.getName();
				// Each row is "name  number" on the first line and the video title on the second.
				// For example, empty name, number "123" and a null title give "123\n视频 7" for
				// videoId 7.
				rows.add((name == null || name.equals("") ? "" : name + "  ") + linkmen.mContactsNumber
						+ "\n" + (linkmen.videoTitle == null ? "视频 " + linkmen.videoId : linkmen.videoTitle));
			}
		}
		// A new adapter on each call replaces the old rows completely.
		ringList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The empty hint shows exactly when there are no rows.
		ringEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer MyShow stays reachable.
		if (context == this) {
			context = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_show_back:
			finish();
			break;
		case R.id.my_show_change_default:
			// 从本地视频里选一个作为默认
			Intent change = new Intent(this, CommonVideoActivity.class);
			change.putExtra("pageIndex", 8);
			change.putExtra("typeName", "更换默认视频");
			// The picker gets FP_CHANGE_DEFAULT_VIDEO as a string in parameter1.
			change.putExtra("parameter1", String.valueOf(VideoFragmentList.FP_CHANGE_DEFAULT_VIDEO));
			startActivity(change);
			break;
		case R.id.my_show_edit_ring:
			startActivity(new Intent(this, LinkmenRingActivity.class));
			break;
		}
	}
}
