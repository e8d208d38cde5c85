/*
 * Splits the phone's contacts into those that already have a video ring, shown in a grid, and
 * those that do not, shown in a pinyin-sorted list, and lets the user tick contacts in either one.
 * Ticked phone numbers go into selectedPhoneNum, which the grid's ItemAdapter edits and which is
 * handed to SortAdapter for the list. What Save does depends on type: it either records the
 * incoming video id for the ticked numbers and broadcasts that the choice is finished, or copies
 * the numbers into app data and opens a video page. The static curActivity is set in onCreate and
 * cleared in onDestroy, and the adapter reaches the activity through it. A rightward swipe closes
 * the screen, and a double tap on the title bar scrolls to the top.
 */
package com.skt.slxx.show.userCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.assembly.org.nsg.util.PinYinKit;
import com.skt.slxx.assembly.org.nsg.util.PinyinComparator;
import com.skt.slxx.assembly.org.nsg.view.adapter.SortAdapter;
import com.skt.slxx.assembly.org.nsg.views.SideBar;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.videoShow.MyScrollView;
import com.skt.slxx.show.videoShow.VideoFragmentList;
import com.skt.slxx.tools.linkmen.LinkmenTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class LinkmensRingActivity extends Activity {
	private ListView sortListView;
	private List<Linkmen> sortModelList;
	private SortAdapter unsetedLinkmenAdapter;
	private ImageView returnBtn;
	private LayoutAnimationController lac;
	private float xDown;
	private float xMove;
	private GridView pull_refresh_grid;
	private ItemAdapter setedLinkmenAdapter;
	public TextView save;
	private SideBar sideBar;
	private TextView dialogTxt;
	public PinyinComparator comparator = new PinyinComparator();
	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy. ItemAdapter inflates its
	 * cells and toggles the save button through this reference.
	 */
	public static LinkmensRingActivity curActivity;
	private List<Linkmen> setedLinkmenList = new ArrayList<Linkmen>();// 已设置过彩铃的
	private List<Linkmen> unsetedLinkmenList = new ArrayList<Linkmen>();// 没设置过彩铃的
	/**
	 * Read from the TYPE_BY_SET extra. Bundle.getInt returns 0 when the key is absent, and 0
	 * equals SET_VIDEO_TO_LINKMEN, so that mode is what an intent without the key gets.
	 */
	public int type;
	public static String TYPE_BY_SET = "setByType";
	public static int SET_VIDEO_TO_LINKMEN = 0;// 是视频过来的，有视频id
	public static int SET_LINKMEN_TO_VIDEO = 1;// 是玲们过来的，有联系人的id
	/**
	 * Phone numbers of the ticked contacts. The same list object is passed to SortAdapter, so
	 * ticks in the list and in the grid land in one selection.
	 */
	public List<String> selectedPhoneNum = new ArrayList<String>();
	/**
	 * Timestamps and a tap counter used by the title bar's double-tap detection.
	 */
	private long firClick;
	private long secClick;
	private int count;
	public TextView set_voice;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before getPhoneContacts below, which receives curActivity as its
		// context.
		curActivity = this;
		setContentView(R.layout.linkmen_list);
		Intent intent = getIntent();
		// The activity has to be started with extras. The video id is captured as final so the
		// save listener can use it later.
		Bundle bundle = intent.getExtras(); 
		type = bundle.getInt(TYPE_BY_SET); 
		final int videoId = bundle.getInt(VideoFragmentList.SHOW_VIDEO_LIST_SELECT_VIDEOID);
		save = (TextView) findViewById(R.id.txt_save);
		set_voice = (TextView) findViewById(R.id.set_voice);
		sortModelList = LinkmenTool.getPhoneContacts(curActivity);
		returnBtn = (ImageView) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TranslateAnimation myAnimation_Translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 10.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		myAnimation_Translate.setDuration(1000);
		myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(
				curActivity, android.R.anim.accelerate_decelerate_interpolator));
		// Fills setedLinkmenList and unsetedLinkmenList, so it has to run before either adapter is
		// built from them.
		updateEachLinkmenData();
		pull_refresh_grid = (GridView) findViewById(R.id.pull_refresh_grid);
		setedLinkmenAdapter = new ItemAdapter(setedLinkmenList);
		pull_refresh_grid.setAdapter(setedLinkmenAdapter);
		// The grid is hidden when no contact has a video yet.
		if(setedLinkmenList.isEmpty()){
			pull_refresh_grid.setVisibility(View.GONE);
		}
		sortListView = (ListView) findViewById(R.id.list_view_user_list);
		sortListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Only the unset list is sorted by pinyin. The grid keeps the order in which the contacts
		// were loaded.
		Collections.sort(unsetedLinkmenList, comparator);
		unsetedLinkmenAdapter= new SortAdapter(this, selectedPhoneNum, unsetedLinkmenList,type);
		sortListView.setAdapter(unsetedLinkmenAdapter);

	
		
		// In this mode a video id came in, and Save assigns that video to the ticked numbers. In
		// the other mode Save goes on to pick a video for them.
		if (type == SET_VIDEO_TO_LINKMEN) {
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With nothing ticked, a toast prompts for a contact and the screen stays
					// open.
					if (selectedPhoneNum.isEmpty()){
						Toast.makeText(MainActivity.context, "请选择联系人", Toast.LENGTH_LONG).show();
						return;
					}else{
						// Closes the screen, stores the video id against every ticked number in
						// app data, and broadcasts the selectFinish action so that receivers can
						// react to the new assignment.
						finish();
						MyAppData.getInst().addSetFriendRingList(videoId, selectedPhoneNum);
						Intent intent = new Intent();
						intent.setAction("com.zc.setFriendVideo.selectFinish");
						MainActivity.context.sendBroadcast(intent);						
					}
					
				}
			});
		} else {
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LinkmensRingActivity.this,
							CommonVideoActivityHasRecommend.class);
					intent.putExtra("pageIndex", 13);
					intent.putExtra("parameter1", "1");
					// addAll appends, so each tap adds the current selection again to whatever the
					// shared app list already holds. The target page is picked by pageIndex 13 and
					// parameter1 "1".
					MyAppData.getInst().selectedPhoneNum.addAll(selectedPhoneNum);
					startActivity(intent);
					
				}
			});
		}

		
		// Each layout pass schedules the loading overlay to be hidden 500 ms later. Repeated
		// layouts only hide a view that is already gone.
		sortListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						RelativeLayout loadingRL = (RelativeLayout) findViewById(R.id.progressBar_prepare);
						loadingRL.setVisibility(View.GONE);
					}
				}, 500);
			}
		});
		// xDown and xMove are both reset on a press, so a tap with no move gives a distance of 0.
		// Example: press at x=100 and release at x=300 gives 200, which is more than 150, so the
		// screen closes with a slide-out. Returning false leaves scrolling and clicks to the list.
		sortListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xMove = xDown = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					xMove = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (xMove - xDown > 150) {
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Same swipe logic as the list, on the same xDown and xMove fields, but the grid needs
		// more than 500 px of rightward travel before it closes the screen.
		pull_refresh_grid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xMove = xDown = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					xMove = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (xMove - xDown > 500) {
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		final MyScrollView top_scroll = (MyScrollView) findViewById(R.id.top_scroll);
		final RelativeLayout top_title = (RelativeLayout) findViewById(R.id.top_title);
		// 双击标题栏滚动到顶部
		top_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The first press stores a time, and the second press compares against it and
					// then resets everything. Example: presses at t and t+1200 ms do not scroll,
					// and the third press starts a new pair.
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
					} else if (count == 2) {
						secClick = System.currentTimeMillis();
						// Two presses less than 1000 ms apart count as a double tap and scroll the
						// page to the top.
						if (secClick - firClick < 1000) {
							top_scroll.fullScroll(View.FOCUS_UP);
						}
						count = 0;
						firClick = 0;
						secClick = 0;
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
   

	/**
	 * Contacts with a non-null videoTitle go to the grid, and all others go to the list, in their
	 * loaded order. The lists are appended to, never cleared, so a second call would duplicate
	 * entries.
	 */
	private void updateEachLinkmenData(){
		for (int i = 0; i < sortModelList.size(); i++) {
			if (sortModelList.get(i).videoTitle!=null){
				setedLinkmenList.add(sortModelList.get(i));
			}else{
				unsetedLinkmenList.add(sortModelList.get(i));
			}
		}
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 * @throws BadHanyuPinyinOutputFormatCombination 
	 */
	private void filerData(String filterStr) throws BadHanyuPinyinOutputFormatCombination {
		// An empty filter falls back to sortModelList itself, which holds contacts with and
		// without a video, and the sort below then reorders that list in place.
		List<Linkmen> fLinkmens = new ArrayList<Linkmen>();
		if (TextUtils.isEmpty(filterStr)) {
			fLinkmens = sortModelList;
		} else {
			fLinkmens.clear();
			for (Linkmen sortModel : sortModelList) {
				String name = sortModel.getName();
				// A contact matches when its name contains the filter, or when its pinyin starts
				// with the filter as typed or with the filter in upper case.
				if (name.indexOf(filterStr.toString()) != -1
						|| PinYinKit.getPingYin(name).startsWith(
								filterStr.toString())
						|| PinYinKit.getPingYin(name).startsWith(
								filterStr.toUpperCase().toString())) {
					fLinkmens.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(fLinkmens, comparator);
		unsetedLinkmenAdapter.updateListView(fLinkmens);
	}

	/**
	 * Sorts the given list in place and shows it in the unset-contacts list. In
	 * SET_LINKMEN_TO_VIDEO mode the save label shows the count, for example char1 "A" with 3
	 * contacts gives "A：\t3个联系人".
	 */
	public void changeDatas(List<Linkmen> mSortList, String char1) {
		if (type == SET_LINKMEN_TO_VIDEO) {
			save.setText(char1 + "：\t" + mSortList.size() + "个联系人");
		}
		Collections.sort(mSortList, comparator);
		unsetedLinkmenAdapter.updateListView(mSortList);
	}

	public void updateUI() {

	}

	/**
	 * Grid adapter for contacts that already have a video. Each cell shows the contact's name,
	 * number and video thumbnail, plus a checkbox tied to selectedPhoneNum.
	 */
	class ItemAdapter extends BaseAdapter {

		private List<Linkmen> list = null;

		public ItemAdapter(List<Linkmen> list) {
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<Linkmen> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup arg2) {
			// Looked up by position in the adapter's current list, which updateListView can
			// replace.
			final Linkmen linkmen = list.get(position);
			// 自定义视图
			ViewHolder holder = null;
			if (view == null) {
				view = LinkmensRingActivity.curActivity.getLayoutInflater()
						.inflate(R.layout.item_girdview_linkmens, arg2, false);
				holder = new ViewHolder();
				holder.image1 = (ImageView) view.findViewById(R.id.img);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.number = (TextView) view.findViewById(R.id.number);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				holder.name.setVisibility(View.VISIBLE);
				holder.number.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Reapplies the stored selection, because cells are recycled and keep the state of the
			// contact they showed before. The old listener goes first, so it doesn't change the
			// selection of that contact.
			holder.checkBox.setOnCheckedChangeListener(null);
			if (selectedPhoneNum.contains(linkmen.mContactsNumber)){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			holder.checkBox
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Adds or removes this contact's number, then shows Save only while at least
					// one number is ticked. Both branches below do the same for either mode.
					if (isChecked) {
						selectedPhoneNum.add(linkmen.mContactsNumber);
					} else {
						selectedPhoneNum.remove(linkmen.mContactsNumber);
					}
					if (type == SET_LINKMEN_TO_VIDEO) {
						if (selectedPhoneNum.isEmpty()) {
							curActivity.save.setVisibility(View.GONE);
						} else {
							curActivity.save.setVisibility(View.VISIBLE);
						}
					}
					if (type == SET_VIDEO_TO_LINKMEN) {
						if (selectedPhoneNum.isEmpty()) {
							curActivity.save.setVisibility(View.GONE);
						} else {
							curActivity.save.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			holder.name.setText(list.get(position).getName());
			holder.number.setText(list.get(position).mContactsNumber);
			// The thumbnail comes from the local video record found by the contact's videoId.
			MyAppData.getInst().imageLoader.displayImage(MyAppData.getInst().mgr.getLocalVideoInfo(list.get(position).videoId).imgPath,
					holder.image1, MyAppData.getInst().options,null);
			return view;

		}

		private class ViewHolder {
			public ImageView image1;
			public TextView name;
			public TextView number;
			public CheckBox checkBox;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent, paired with onPause below.
		MobclickAgent.onResume(curActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(curActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference, so the adapter code must not run after this screen is
		// destroyed.
		curActivity = null;
	}

}
