/*
 * Shows the user's card: phone number and card-contact count, the newest non-empty card text, and
 * the card video's title and image. updateCard reads MyAppData each time it runs; it is called
 * from onResume and, through the static context, from outside. It reloads the video only when
 * defaultCardVideoId differs from shownCardId. A video found in the local catalogue shows at once;
 * otherwise LoadCardTask searches two server lists in the background, and its result is dropped if
 * the page closed or the card changed. Buttons open the video picker, card contacts and the text
 * editor.
 */
package com.skt.slxx.show.videoShow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.object.ListBean;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.shotVideo.photoalbum.ChangeText;
import com.skt.slxx.show.userCenter.LinkmenCardActivity;
import com.skt.slxx.tools.Tool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的名片：名片视频、名片联系人、名片文字
 */
public class MyCard extends Activity implements View.OnClickListener {
	/** 服务器确认更换名片视频后通过它刷新；页面关闭后为 null */
	public static MyCard context;
	private int fromPlace;
	private ImageView cardImg;
	private TextView phoneTV, titleTV, textTV;
	// 正在显示的名片视频 id
	private String shownCardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_card);
		context = this;
		// 首页进入时为 3，即选视频页的“设置名片”
		fromPlace = getIntent().getIntExtra("fromPlace", VideoFragmentList.FP_SET_CARD);
		cardImg = (ImageView) findViewById(R.id.my_card_img);
		phoneTV = (TextView) findViewById(R.id.my_card_phone);
		titleTV = (TextView) findViewById(R.id.my_card_video_title);
		textTV = (TextView) findViewById(R.id.my_card_text);
		findViewById(R.id.my_card_back).setOnClickListener(this);
		findViewById(R.id.my_card_change).setOnClickListener(this);
		findViewById(R.id.my_card_contacts).setOnClickListener(this);
		findViewById(R.id.my_card_publish).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateCard();
	}

	/**
	 * 按 MyAppData.user 重新显示名片
	 */
	public void updateCard() {
		// A null contact list counts as 0 people.
		int linkmenCount = MyAppData.getInst().user.linkmensCard == null ? 0 : MyAppData.getInst().user.linkmensCard.size();
		phoneTV.setText("名片号码：" + MyAppData.getInst().user.phoneNum + "    名片联系人：" + linkmenCount + "人");

		// 最近发表的名片文字
		String cardText = null;
		List<ListBean> cardInfos = MyAppData.getInst().list_cardInfos;
		// Walks from the end and stops at the first non-empty text. For example, texts "hi",
		// "bye", "" give "bye".
		for (int i = cardInfos.size() - 1; i >= 0 && cardText == null; i--) {
			if (cardInfos.get(i).text != null && !cardInfos.get(i).text.equals("")) {
				cardText = cardInfos.get(i).text;
			}
		}
		textTV.setText(cardText == null ? "还没有发表名片文字" : cardText);

		String cardId = String.valueOf(MyAppData.getInst().user.defaultCardVideoId);
		// Phone and text are refreshed above on every call. The video is reloaded only when the id
		// differs from the one already shown.
		if (cardId.equals(shownCardId)) {
			return;
		}
		// Recorded before any background load so onPostExecute can tell whether its id is still
		// the wanted one.
		shownCardId = cardId;
		int id;
		try {
			id = Integer.parseInt(cardId);
		} catch (NumberFormatException e) {
			// A non-numeric id becomes -1 and is treated as no card video.
			id = -1;
		}
		// Zero or negative means no card video is set, so the old image is cleared.
		if (id <= 0) {
			titleTV.setText("还没有设置名片视频");
			cardImg.setImageDrawable(null);
			return;
		}
		VideoInfo info = findInCatalogue(id);
		if (info != null) {
			showCardVideo(info);
		} else {
			// 本地没有这个视频的信息，从服务器的列表里找
			titleTV.setText("加载中...");
			new LoadCardTask().execute(id);
		}
	}

	private VideoInfo findInCatalogue(int id) {
		// 视频库里没有时返回 id 为 -1 的空视频
		VideoInfo info = MyAppData.getInst().mgr.getLocalVideoInfo(id);
		// The catalogue's not-found value, id -1, is turned into null for the caller.
		return info.id == -1 ? null : info;
	}

	private void showCardVideo(VideoInfo info) {
		titleTV.setText(info.title == null ? "" : info.title);
		MyAppData.getInst().imageLoader.displayImage(info.imgPath, cardImg, MyAppData.getInst().options, null);
	}

	/**
	 * 在全部视频和自己的 DIY 视频里找名片视频
	 */
	class LoadCardTask extends AsyncTask<Integer, Void, VideoInfo> {
		private int id;

		@Override
		protected VideoInfo doInBackground(Integer... ids) {
			// Saved for onPostExecute, which compares it with shownCardId.
			id = ids[0];
			// Lists are searched in this order, and the first list containing the id wins.
			String[] types = { "18", "14" };
			for (String type : types) {
				String reply = Tool.postHttpJsonByurlconnection("http://203.0.113.10/dong/getVideoList.php",
						"type=" + type + "&userId=" + MyAppData.getInst().user.id + "&keyword=");
				// A failed request moves on to the next type instead of ending the search.
				if (reply == null) {
					continue;
				}
				try {
					JSONArray videos = new JSONObject(reply).getJSONArray("videos");
					for (int i = 0; i < videos.length(); i++) {
						JSONObject v = videos.getJSONObject(i);
						// optInt gives 0 for a missing id, which never matches because only ids
						// above 0 reach this task.
						if (v.optInt("id") == id) {
							VideoInfo info = new VideoInfo();
							info.id = id;
							info.title = v.optString("title");
							info.imgPath = v.optString("imgPath");
							info.videoPath = v.optString("videoPath");
							return info;
						}
					}
				} catch (Exception e) {
					// A reply that cannot be parsed skips this type only.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(VideoInfo info) {
			// 页面已关闭或名片已换成别的
			if (context != MyCard.this || !String.valueOf(id).equals(shownCardId)) {
				return;
			}
			if (info != null) {
				showCardVideo(info);
			} else {
				titleTV.setText("名片视频加载失败");
				// Reset so the next updateCard, for example on resume, tries the load again.
				shownCardId = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_card_back:
			finish();
			break;
		case R.id.my_card_change:
			// 选中后由列表页发送 updateCard
			Intent change = new Intent(this, CommonVideoActivity.class);
			change.putExtra("pageIndex", 8);
			change.putExtra("typeName", "更换名片视频");
			// Passed as a string, carrying this page's fromPlace value to the picker.
			change.putExtra("parameter1", String.valueOf(fromPlace));
			startActivity(change);
			break;
		case R.id.my_card_contacts:
			startActivity(new Intent(this, LinkmenCardActivity.class));
			break;
		case R.id.my_card_publish:
			startActivity(new Intent(this, ChangeText.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer MyCard stays reachable.
		if (context == this) {
			context = null;
		}
	}
}
