/*
 * Shows one video fragment, chosen by the pageIndex extra, under a title bar, and keeps a static
 * handle so the list can ask for the empty-list hint. With index 13 and parameter1 "1" it acts as
 * a picker for the contacts in MyAppData's shared selection. In that mode it shows a button that
 * opens LocalVideo with those numbers, and it clears the selection when destroyed.
 */
package com.skt.slxx.show.commonShow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.show.userCenter.LocalVideo;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.show.videoShow.VideoFragmentGridDraft;
import com.skt.slxx.show.videoShow.VideoFragmentHasCommend;

import java.util.ArrayList;

/**
 * 带推荐视频的列表页：8 草稿，14 DIY，13 推荐（parameter1 为 "1" 时给选好的联系人挑视频）
 */
public class CommonVideoActivityHasRecommend extends FragmentActivity {

	/** 列表为空时列表页通过它显示提示；页面关闭后为 null */
	public static CommonVideoActivityHasRecommend context;
	public VideoFragment videoFragment;
	private int typeIndex;
	private String parameter1;
	private TextView noResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_recommend);
		context = this;
		findViewById(R.id.recommend_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noResource = (TextView) findViewById(R.id.recommend_no_resource);

		Intent intent = getIntent();
		// A missing extra gives -1, which means an empty default title and the generic hint.
		typeIndex = intent.getIntExtra("pageIndex", -1);
		parameter1 = intent.getStringExtra("parameter1");
		String typeName = intent.getStringExtra("typeName");
		// The typeName extra takes priority; defaultTitle is only the fallback.
		if (typeName == null) {
			typeName = defaultTitle();
		}
		((TextView) findViewById(R.id.recommend_title)).setText(typeName);

		if (typeIndex == 13 && "1".equals(parameter1)) {
			// 本地视频：勾选一个设给选好的联系人
			View local = findViewById(R.id.recommend_local_video);
			local.setVisibility(View.VISIBLE);
			local.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only numbers are copied, so the names stay null; the list travels as a
					// Serializable extra.
					ArrayList<Linkmen> linkmens = new ArrayList<Linkmen>();
					for (String number : MyAppData.getInst().selectedPhoneNum) {
						Linkmen linkmen = new Linkmen();
						linkmen.mContactsNumber = number;
						linkmens.add(linkmen);
					}
					Intent local = new Intent(CommonVideoActivityHasRecommend.this, LocalVideo.class);
					local.putExtra("isShowCheckBox", true);
					local.putExtra("set_Linkmens_voice", linkmens);
					startActivity(local);
				}
			});
		}

		videoFragment = createFragment();
		// Replaces whatever is in the content container, under the tag "11".
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.recommend_content, videoFragment, "11").commit();
	}

	private VideoFragment createFragment() {
		if (typeIndex == 8) {
			// 草稿在前，推荐视频（13）接在后面
			VideoFragmentGridDraft draft = new VideoFragmentGridDraft();
			draft.init_son_data(VideoFragmentHasCommend.RECOMMEND_TYPE, "草稿");
			return draft;
		}
		// 14 DIY，13 推荐
		return VideoFragment.newInstance(typeIndex, parameter1);
	}

	private String defaultTitle() {
		switch (typeIndex) {
		case 8:
			return "草稿箱";
		case 14:
			return "我的DIY";
		case 13:
			return "1".equals(parameter1) ? "选择来电视频" : "推荐";
		default:
			return "";
		}
	}

	/**
	 * 没有草稿 / DIY 视频时的提示，推荐视频照常显示在下面
	 */
	public void showNoResource() {
		switch (typeIndex) {
		case 8:
			noResource.setText("还没有草稿，拍一段视频保存后会出现在这里");
			break;
		case 14:
			noResource.setText("还没有上传过视频");
			break;
		default:
			noResource.setText("暂无视频");
			break;
		}
		noResource.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points here, so closing an older page does not drop a newer
		// page's handle.
		if (context == this) {
			context = null;
		}
		// 给联系人挑视频的流程结束，清掉这次选中的联系人
		if (typeIndex == 13 && "1".equals(parameter1)) {
			// Any destroy in picker mode clears the shared selection, whether or not a video was
			// set.
			MyAppData.getInst().selectedPhoneNum.clear();
		}
	}
}
