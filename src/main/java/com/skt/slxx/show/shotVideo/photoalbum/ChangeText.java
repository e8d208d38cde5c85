/*
 * Screen with a text box and three actions: publish trims the text, wraps it in a ListBean with
 * type 1, appends it to the app-wide list held by MyAppData, hides the keyboard and closes; cancel
 * just closes; the audience label opens ChangeTextCard for a result.
 */
package com.skt.slxx.show.shotVideo.photoalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.object.ListBean;

/**
 * 编辑状态改变可见人群
 */
public class ChangeText extends Activity implements OnClickListener {
	private TextView cancel;
	private TextView pubilsh;
	private TextView whole_people;
	private EditText chang_text;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changetext_edittext);
		initView();
	}

	// 初始化控件
	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		pubilsh = (TextView) findViewById(R.id.pubilsh);
		pubilsh.setOnClickListener(this);
		whole_people = (TextView) findViewById(R.id.whole_people);
		whole_people.setOnClickListener(this);
		chang_text = (EditText) findViewById(R.id.chang_text);
	}

	/**
	 * 监听事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.pubilsh:
			// 获取文本框输入的内容
			String strChangeTxt = chang_text.getText().toString().trim();
			ListBean bean = new ListBean(1, strChangeTxt, null);
			MyAppData.getInst().list_cardInfos.add(bean);
			Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
			// 发表以后关闭输入键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before finish so it does not stay open over the previous screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.whole_people:
			Intent intent_wholepeople = new Intent(this, ChangeTextCard.class);
			// Request code 1992 identifies this request when a result comes back.
			startActivityForResult(intent_wholepeople, 1992);
			break;
		}
	}
}
