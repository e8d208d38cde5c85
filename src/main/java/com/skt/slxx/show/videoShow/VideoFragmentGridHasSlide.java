/*
 * Shows a looping banner gallery above a grid of videos, both inside a pull-to-refresh scroll
 * view, and launches the matching screen when either is tapped. onResume starts two timers whose
 * tasks post to handlers on the fragment's thread: one flings the gallery to the next banner, the
 * other repeatedly checks whether the `top` bar has scrolled under the activity header and shows
 * or hides the duplicate bar `top2`. Touch events on the scroll view drive the record-button
 * animations and run the same header check. Grid taps go through showVideo, which turns the item's
 * videoTypeMain into a fromPlace extra. onPause cancels the timers that onResume created, so the
 * two must stay paired.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.count.ctc.Api;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.assembly.DetailGallery;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.LocalAndDiy;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.tools.MyGridView;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses `context`, `videoList` and `loadVideoData` inherited from VideoFragment, and handles every
 * button click itself through onClick.
 */
public final class VideoFragmentGridHasSlide extends VideoFragment implements
		OnClickListener {

	private LinearLayout layout;
	public List<List<VideoInfo>> allTypeVideoList = new ArrayList<List<VideoInfo>>();
	private MyGridView mPullRefreshGridView;
	
	private ItemAdapter mAdapter;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout top_downmessage;
	private TextView makevoice_text;
	private ImageView makevoice_pic,boom;
	private LinearLayout top,top2;
	private RelativeLayout main_top_layput;
	/**
	 * Filled by getY with the window coordinates of `top`; index 1 is its y position.
	 */
	private int[] topXY = new int[2];
	/**
	 * Bottom edge of the activity's main_relative header, refreshed by getY.
	 */
	private int mainY;
	/**
	 * Top of the window's visible display frame, taken as the status bar height by getY.
	 */
	private int statuBarHeight;
	/**
	 * Stays true until the first ACTION_MOVE of a drag, so the hide animations start once per
	 * gesture; ACTION_UP sets it back.
	 */
	private boolean isAnimationFirst=true;
	boolean once1 = true;
	/**
	 * Created in onResume and cancelled and nulled in onPause, because a cancelled Timer cannot be
	 * scheduled again.
	 */
	protected Timer time,time_height;
	private Gallery myGallery;
	private RadioButton[] gallery_point;
	private RadioGroup gallery_points;
	
	ProgressBar progressBar;
	/**
	 * Builds a synthetic down/up pair and calls onFling with a negative x velocity, which moves
	 * the gallery on by one image; it then repeats the header check so top2 stays correct.
	 */
	final Handler handler_gallery = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MotionEvent motionUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
	    			MotionEvent.ACTION_UP, 89.333336f, 265.33334f, 0);
    		MotionEvent motionDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
	    			MotionEvent.ACTION_DOWN, 300f, 238.00003f, 0);
    		myGallery.onFling(motionDown, motionUp, -800, 0);
    		getY();
    		// Negative when `top` has scrolled above the header's lower edge: with top at y=150, a
    		// 50 px status bar and a header bottom of 120, 150-50-120=-20, so top2 is shown in its
    		// place.
    		if(topXY[1]-statuBarHeight-mainY<0){
				top2.setVisibility(View.VISIBLE);
			}else{
				top2.setVisibility(View.GONE);
			}
		};
	};
	
	/**
	 * Only the top2 visibility check, driven every 200 ms by time_height, so top2 follows the
	 * scroll position even while no ACTION_MOVE events arrive.
	 */
	final Handler handler_gallery_height = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
    		getY();
    		if(topXY[1]-statuBarHeight-mainY<0){
				top2.setVisibility(View.VISIBLE);
			}else{
				top2.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.overall_video_show, container,
				false);
		initView(view);
		// Inflated on its own and attached to galleryLL after the indicator dots are built.
		final View galleryView = inflater.inflate(R.layout.gallery_special,null, false);
		AbsListView.LayoutParams absLayoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		galleryView.setLayoutParams(absLayoutParams);
		galleryView.setVisibility(View.VISIBLE);
		myGallery = (DetailGallery) galleryView.findViewById(R.id.myGallery);
		gallery_points = (RadioGroup) galleryView
				.findViewById(R.id.galleryRaidoGroup);
		
		// 为画廊设置数据
		String[] imageUrls = Constants.IMAGES;
		GalleryIndexAdapter adapter = new GalleryIndexAdapter(context,imageUrls);
		myGallery.setAdapter(adapter);
		// The adapter reports Integer.MAX_VALUE items, so starting at length*100 leaves room to
		// swipe backwards; with 5 images this is position 500, which maps to image 0.
		myGallery.setSelection(imageUrls.length * 100);
		LinearLayout galleryLinearlayout = (LinearLayout) view.findViewById(R.id.galleryLL);
		gallery_point = new RadioButton[imageUrls.length];
		RadioGroup.LayoutParams rParams;
		// Builds one dot per image with id i, so RadioGroup.check can select a dot directly by
		// position modulo the image count.
		for (int i = 0; i < gallery_point.length; i++) {
			layout = (LinearLayout) inflater.inflate(R.layout.gallery_icon,null);
			gallery_point[i] = (RadioButton) layout.findViewById(R.id.gallery_radiobutton);
			gallery_point[i].setId(i);
			int wh = Tool.dp2px(context, 10);
			rParams = new RadioGroup.LayoutParams(wh, wh);
			gallery_point[i].setLayoutParams(rParams);
			rParams.setMargins(4, 0, 4, 0);
			gallery_point[i].setClickable(false);
			// The button must leave its inflated parent first, because a view can have only one
			// parent before it is added to the radio group.
			layout.removeView(gallery_point[i]);
			gallery_points.addView(gallery_point[i]);
		}
		
		galleryLinearlayout.addView(galleryView);

		// Plays when a drag starts; hiding the text at the end keeps it gone until the finger
		// lifts.
		Animation rightDismiss = AnimationUtils.loadAnimation(context, R.anim.popup_exit_left);
		rightDismiss.setAnimationListener(new AnimationListener() {
			@Override	
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}	
			@Override
			public void onAnimationEnd(Animation animation) {
				makevoice_text.setVisibility(View.GONE);
			}
		});
		
		// Plays on ACTION_UP to bring the text back, then hides the `boom` image that appeared
		// during the drag.
		final Animation rightShow=  AnimationUtils.loadAnimation(context, R.anim.popup_enter_right);
		rightShow.setAnimationListener(new AnimationListener() {
	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationEnd(Animation animation) {
		boom.setVisibility(View.GONE);
	}
});
		
		// rotate_right spins the icon clockwise during a drag and rotate_left spins it back on
		// release; fillAfter keeps the final frame.
		final Animation rotate_right = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate_right.setDuration(500);
		rotate_right.setFillAfter(true);
		final Animation rotate_left = new RotateAnimation(0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate_left.setDuration(500);
		rotate_left.setFillAfter(true);
		final LinearLayout ly = (LinearLayout) view.findViewById(R.id.mossss);
		scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Grows the `mossss` container through its layout params, reloads the data, then
				// ends the pull-to-refresh state straight away.
				LayoutParams lp = ly.getLayoutParams();
				lp.height = Tool.dp2px(context, 3480);
				loadVideoData(5);
				mAdapter.notifyDataSetChanged();
				scrollView.onRefreshComplete();

			}
		});
		
		scrollView.getRefreshableView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the ScrollView still consume the event, so scrolling and
				// pull-to-refresh keep working under this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isAnimationFirst = true;
					makevoice_text.setVisibility(View.VISIBLE);
					makevoice_text.startAnimation(rightShow);
					makevoice_pic.startAnimation(rotate_left);
					break;
				case MotionEvent.ACTION_MOVE:
					getY();
					if(topXY[1]-statuBarHeight-mainY<0){
						top2.setVisibility(View.VISIBLE);
					}else{
						top2.setVisibility(View.GONE);
					}
					if(isAnimationFirst){
						makevoice_text.startAnimation(rightDismiss);
						boom.setVisibility(View.VISIBLE);
						makevoice_pic.startAnimation(rotate_right);
						isAnimationFirst = false;
						
					}
					break;
				}
				return false;
			}
		});
		myGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the endless position to a dot: position 503 with 5 dots checks dot 3;
				// whenever the first banner is selected, Api.show("4") is called.
				gallery_points.check(gallery_point[position
						% gallery_point.length].getId());
				if (position % gallery_point.length == 0) {
					Api.show("4");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		myGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Branches on the banner index. Case 2 needs the host activity to be MainActivity.
				// In case 3 the index is always 3, so the queried list must hold at least four
				// entries.
				switch (position % Constants.IMAGES.length) {
				case 0:
					Api.click("4");
					Intent adIntent = new Intent(context, AdverTiseMent.class);
					adIntent.putExtra("url", "http://203.0.113.10/gunfight/index.html");
					adIntent.putExtra("title", "全民枪魂");
					startActivity(adIntent);
					break;
				case 1:
					ToastUtils.showToast(context, "活动尚未开启");
					break;
				case 2:
					MainActivity ma = (MainActivity) getActivity();
					ma.pager.setCurrentItem(1);
					ma.toRankingPager();
					break;
				case 3:
					Intent playIntent = new Intent(context,
							VideoEffectShowActivity.class);
					playIntent.putExtra("fromPlace", 1);
					MyAppData.getInst().curVideoInfo = MyAppData.getInst().mgr.queryList(false, -1, 0, false).get(position % Constants.IMAGES.length);
					context.startActivity(playIntent);
					break;
				case 4:
					ToastUtils.showToast(context, "活动尚未开启");
					break;
				}
			}
		});
		mPullRefreshGridView = (MyGridView) view
				.findViewById(R.id.pull_refresh_grid);
		
		// Sorts the shared videoList in place, highest playCount first: with counts 120 and 80,
		// rhs-lhs is -40 for lhs=120, so 120 comes first.
		Collections.sort(videoList,new Comparator<VideoInfo>() {

			@Override
			public int compare(VideoInfo lhs, VideoInfo rhs) {
				return rhs.playCount-lhs.playCount;
			}
		});
		// ItemAdapter ignores these arguments and reads videoList directly, so the sort above and
		// later reloads show through it.
		mAdapter = new ItemAdapter(context, videoList);
		// Attaches the adapter two seconds after the view is created, then swaps the progress bar
		// for the grid.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				mPullRefreshGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				mPullRefreshGridView.setVisibility(View.VISIBLE);
			}
		}, 2000);

		return view;
	}

	public void scrollToTop() {
		scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
	}

	private void initView(View view) {
		view.findViewById(R.id.myshow).setOnClickListener(this);
		view.findViewById(R.id.friendshow).setOnClickListener(this);
		view.findViewById(R.id.showcard).setOnClickListener(this);
		view.findViewById(R.id.myshow2).setOnClickListener(this);
		view.findViewById(R.id.friendshow2).setOnClickListener(this);
		view.findViewById(R.id.showcard2).setOnClickListener(this);
		view.findViewById(R.id.removetext).setOnClickListener(this);
		TextView downLoadMessage=(TextView) view.findViewById(R.id.downloadmessage);
		downLoadMessage.setOnClickListener(this);
		// Colours and underlines characters 9 to 12 of the download message (end index 13 is
		// exclusive), so the string resource must be at least 13 characters long.
		SpannableString sp=new SpannableString(getResources().getText(R.string.downloadmessage));
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 9, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new UnderlineSpan(), 9, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		downLoadMessage.setText(sp);
		top_downmessage = (RelativeLayout) view.findViewById(R.id.top_downmessage);
		makevoice_text = (TextView) view.findViewById(R.id.make_voice_text);
		makevoice_pic = (ImageView) view.findViewById(R.id.make_voice_pic);
		boom=(ImageView) view.findViewById(R.id.make_voice_pic_bootm);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		makevoice_pic.setOnClickListener(this);
		makevoice_text.setOnClickListener(this);
		
		top = (LinearLayout) view.findViewById(R.id.top);
		top2 = (LinearLayout) view.findViewById(R.id.top2);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
		// Looked up in the activity, not in this fragment's view, so the host layout must contain
		// main_relative, and getActivity must be non-null here.
		main_top_layput = (RelativeLayout) getActivity().findViewById(R.id.main_relative);
	}

	/**
	 * Refreshes the grid only when new data arrived and onCreateView has already built the adapter
	 * and grid.
	 */
	@Override
	public void dataloadingComplete(boolean needUpdate) {
		super.dataloadingComplete(needUpdate);
		if (needUpdate && mAdapter != null && mPullRefreshGridView != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reads view positions, so it must run on the UI thread; the handlers and the touch listener
	 * are its callers.
	 */
	private void getY(){
		top.getLocationInWindow(topXY);
		Rect rectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		statuBarHeight = rectangle.top;
		mainY = main_top_layput.getBottom();		
	}
	
	/**
	 * Relies on onResume having created both timers; after cancelling, it nulls them so the next
	 * onResume makes fresh ones.
	 */
	@Override
	public void onPause() {
		super.onPause();
		time.cancel();
		time=null;
		time_height.cancel();
		time_height = null;
		mAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the pending-downloads banner when the shared download list is not empty; only
		// removeText or the close button hides it again.
		if(!MyAppData.getInst().list_download.isEmpty()){
			top_downmessage.setVisibility(View.VISIBLE);
		}
		time = new Timer();
		// TimerTask runs on the timer's background thread, so it only posts a message and the
		// handler does the view work.
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Message m = new Message();
	    		handler_gallery.sendMessage(m);
				
			}
		};
		// The first banner flip comes after 8 s, then one every 10 s.
		time.schedule(task,8000,10000);	
		time_height = new Timer();
		TimerTask task_height = new TimerTask() {
					
			@Override
			public void run() {
				Message m = new Message();
				handler_gallery_height.sendMessage(m);						
						
			}
		};
		// The header check starts after 500 ms and then runs every 200 ms.
		time_height.schedule(task_height, 500,200);

	}
	
	public void removeText(){
		top_downmessage.setVisibility(View.GONE);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Bound to the outer videoList when it is constructed, so getCount and getView follow any
	 * change to that list after notifyDataSetChanged.
	 */
	class ItemAdapter extends BaseAdapter {
		List<VideoInfo> list = videoList;

		public ItemAdapter(Context context, List<VideoInfo> list) {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Inflates a cell only when no recycled view is given, and caches its two ImageViews
			// in the tag.
			if (convertView == null) {
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.item_girdview_image, parent, false);
				holder = new ViewHolder();
				holder.image1 = (ImageView) view.findViewById(R.id.img);
				holder.icon = (ImageView) view.findViewById(R.id.girdview_icon);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Runs on every bind, so an html item calls Api.show("3") again each time it scrolls
			// back into view.
			if(Tool.getFileTypeFromPath(list.get(position).videoPath).equals("html")){
				Api.show("3");
			}
			
			// The icon is cleared in the else branch because a recycled cell may still carry the
			// overlay from a type-6 item.
			if(list.get(position).videoTypeMain == 6){
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.pic));
			} else {
				holder.icon.setImageDrawable(null);
			}
			
			holder.image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Delays opening the video by 300 ms after the tap.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showVideo(list, position);
							
						}
					}, 300);		
					
				}
			});
			MyAppData.getInst().imageLoader.displayImage(list.get(position).imgPath,
					holder.image1, MyAppData.getInst().options, null);
			return view;
		}

		private class ViewHolder {
			public ImageView image1, icon;
		}
	}
	
	/**
	 * Maps videoTypeMain to fromPlace as 0→1, 1→3, 2→2, 3→4 and 6→5; any other value is passed on
	 * unchanged, so 4 stays 4.
	 */
	public void showVideo(List<VideoInfo> list,int position){
		int place = list.get(position).videoTypeMain;
    	switch (place) {
		case 0:
			place = 1;
			break;
		case 1:
			place = 3;
			break;
		case 2:
			place = 2;
			break;
		case 3:
			place = 4;
			break;
		case 6:
			place = 5;
			break;
		}
    	
    	// The item with id 489 opens an AdverTiseMent page instead of the player and returns
    	// early.
    	if(list.get(position).id==489){
    		Api.click("3");
    		Intent adIntent = new Intent(context, AdverTiseMent.class);
    		adIntent.putExtra("url", "http://203.0.113.10/queen/index.html");
    		adIntent.putExtra("title","流苏皇后");
			startActivity(adIntent);
			return;
    	}
    	
    	Intent intent = new Intent(context,
    			VideoEffectShowActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("fromPlace", place);
    	// Sets the shared current video before the player screen is started.
    	MyAppData.getInst().curVideoInfo = list.get(position);
    	VideoInfo info = list.get(position);

    	
    	context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each button in `top` and its copy in `top2` share one case, so both bars behave the
		// same.
		switch (v.getId()) {
		case R.id.downloadmessage:
			Intent download = new Intent(getActivity(),LocalAndDiy.class);
			startActivity(download);
			break;
		case R.id.removetext:
			top_downmessage.setVisibility(View.GONE);
			break;
		case R.id.myshow:
		case R.id.myshow2:
			Intent myShowIntent = new Intent(context, MyShow.class);
			context.startActivity(myShowIntent);
			break;
		case R.id.friendshow:
		case R.id.friendshow2:
			Intent intent = new Intent(context, LinkmensRingActivity.class);
			intent.putExtra(
					LinkmensRingActivity.TYPE_BY_SET,
					LinkmensRingActivity.SET_LINKMEN_TO_VIDEO);
			context.startActivity(intent);
			break;
		case R.id.showcard:
		case R.id.showcard2:
			// A phone number that is null, the text "null" or empty opens the registration dialog;
			// any other value goes straight to the card screen.
			if (MyAppData.getInst().user.phoneNum == null
					|| MyAppData.getInst().user.phoneNum.equals("null")
					|| MyAppData.getInst().user.phoneNum.equals("")) {
				NewRegisterDialog bindPhoneDialog = new NewRegisterDialog(
						getActivity());
				bindPhoneDialog.show();
			} else {
				enterMyCardActivity();
			}
			break;
		case R.id.make_voice_text:
		case R.id.make_voice_pic:
			Intent shotIntent = new Intent(context, ShotActivity.class);		
			context.startActivity(shotIntent);
			// Called right after startActivity so that the zoom transition applies to this launch.
			getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		}

	}
	
	public void enterMyCardActivity() {
		Intent intent = new Intent(context, MyCard.class);
		// Tells MyCard it was opened for setting a card.
		intent.putExtra("fromPlace", VideoFragmentList.FP_SET_CARD);
		context.startActivity(intent);
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery can be swiped endlessly; each position wraps
	 * onto the image array.
	 */
	public class GalleryIndexAdapter extends BaseAdapter {
		Context context = null;
		String[] imageUrl = null;

		public GalleryIndexAdapter(Context cx, String[] imageUrls) {
			this.context = cx;
			this.imageUrl = imageUrls;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so the gallery listeners use the position, not the
			// item.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The index is the position between [0, images.length)
			// since the getView method can be called with any position
			// between [0, Integer.MAX_VALUE).
			ImageView imageView = new ImageView(context);
			// A new ImageView is made on every call and convertView is never reused; FIT_XY
			// stretches the image to fill the gallery cell.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Gallery.LayoutParams params = new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams( params);
			// Wraps the position onto the URL array: position 502 with 5 URLs loads URL 2.
			MyAppData.getInst().imageLoader.displayImage(imageUrl[position % imageUrl.length], imageView, MyAppData.getInst().options, null);
			return imageView;
		}

	}

}
