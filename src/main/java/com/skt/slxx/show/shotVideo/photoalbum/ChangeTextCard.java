/*
 * Audience picker: a radio group switches between everyone, which hides the contact list, and
 * choosing cards, which shows it. The list is filled once, when the screen opens, from the phone
 * contacts through a SortAdapter in its SET_VIDEO_TO_LINKMEN mode. Cancel closes the screen.
 */
package com.skt.slxx.show.shotVideo.photoalbum;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skt.slxx.R;
import com.skt.slxx.assembly.org.nsg.view.adapter.SortAdapter;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.tools.linkmen.LinkmenTool;

/**
 * 编辑中可见人群
 */
public class ChangeTextCard extends Activity {
	private RadioGroup radioGroup;
	private TextView cancel;
	private TextView confirm;
	private RadioButton whole;
	private RadioButton mycard;
	private ListView listview;
	public Context context;
	public static int type;

	//初始化
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
		setContentView(R.layout.changetext_card);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// -------------------------标题栏-----------------------------------
		// 取消按钮
		cancel = (TextView) findViewById(R.id.card_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 确定按钮
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// -----------------名片选择按钮---------------------------------------
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		whole = (RadioButton) findViewById(R.id.whole);
		mycard = (RadioButton) findViewById(R.id.mycard);
		// The listener is registered before listview is assigned below, which works because
		// checked changes arrive only from user taps after initView has finished.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 所有人可见
				case R.id.whole:
					listview.setVisibility(View.GONE);
					break;
				// 选择名片
				case R.id.mycard:
					listview.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// ---------------------可见人群列表的加载------------------------------
		listview = (ListView) findViewById(R.id.listview);
		// Contacts are loaded here, on the UI thread, each time the screen is created.
		SortAdapter adapter = new SortAdapter(context, LinkmenTool.getPhoneContacts(this),LinkmensRingActivity.SET_VIDEO_TO_LINKMEN);
		listview.setAdapter(adapter);
		}
}
