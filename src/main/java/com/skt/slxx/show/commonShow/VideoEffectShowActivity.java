/*
 * Displays the item held in MyAppData's current video info as a still image, a gif, a zip frame
 * animation or a playable video, and lets the user buy it, set it as the default call video or a
 * card, or set it for contacts. onCreate runs initView first, which wires the buttons and fills
 * the related-item grid. It then runs initVideoLayout, which sets up the VideoView and assigns
 * VideoViewRL and pauseVideoRL. differentiateType runs last, because it reads both of those views
 * when it picks the visible viewer by file extension. While a video plays, a VideoThreed polls the
 * player and posts positions to myHandler, which onPrepared builds on the UI thread to drive the
 * seek bar and time labels. The fields isDownloaded and curSetState are shared between setVideo
 * and downLoadFinish. Several public methods, such as playVideo, updateUI, downFinish and
 * downLoadFinish, change this screen's views, and the static context field, which finish clears,
 * holds the live instance.
 */
package com.skt.slxx.show.commonShow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.assembly.ListenerScrollView;
import com.skt.slxx.assembly.RoundProgressBar;
import com.skt.slxx.assembly.ScrollViewListener;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.http.loadImg.NormalLoadFrameAni;
import com.skt.slxx.ijkplayer.common.PlayerManager;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.main.VipPay;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.show.videoShow.Recharge;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.show.videoShow.VideoFragmentHasCommend;
import com.skt.slxx.show.videoShow.VideoFragmentList;
import com.skt.slxx.tools.DeviceUtil;
import com.skt.slxx.tools.GifView;
import com.skt.slxx.tools.MyDownload;
import com.skt.slxx.tools.MyGridView;
import com.skt.slxx.tools.Screen;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;
import com.skt.slxx.tools.downMultithread.DownloadMultithread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "deprecation", "unused" })
@SuppressLint({ "SimpleDateFormat", "NewApi", "ClickableViewAccessibility" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoEffectShowActivity extends Activity implements PlayerManager.PlayerStateListener{
	// Set in onCreate and cleared in finish; ItemAdapter inflates its cells through it and the
	// dialogs use it as their context, so it must be non-null while the screen is shown.
	public static VideoEffectShowActivity context = null;
	// Maximum STREAM_MUSIC volume, read once in initView; it is the divisor for every
	// volume-to-percent conversion on this screen.
	private int max;
	// Taken from the "fromPlace" extra; the default of -1 leaves the grid empty, and 5 changes the
	// grid icons and lets grid clicks show images, gifs and zip animations.
	private int place;
	private AudioManager mAudioManager;
	private VerticalSeekBar verticalSeekBar,verticalSeekBar_screen;
	private ImageView voice_add,screen_add;
	private ImageView setFriendVideoBtn,setDefaultVideoBtn;
	private MyGridView mPullRefreshGridView;
	private ItemAdapter mAdapter;
	private ListenerScrollView scroll;
	private float screenWidth;
	private ImageView voice_down,screen_down;
	// Brightness moves in steps of 15 on the 0–255 system scale, both for the buttons and for each
	// swipe step.
	private static final int SYSTEM_BRIGHTNESS_CHANGE_VALUES = 15;
	private static final int MAX_SYSTEM_BRIGHTNESS_VALUES = 255;

	// Static, so getRoundProgressBar can return the default-call-video progress bar without
	// holding an instance.
	static RoundProgressBar roundProgressBar;
	// True when a local copy of the current item exists; setVideo applies the item at once when
	// true and queues a download when false.
	boolean isDownloaded=false;
	private RelativeLayout effshowVideoViewLL;
	private ImageView my_card_finish;
	private ImageView setDefaultFinish;
	private Animation animation;
	private  LinearLayout tips;
	// Touch-down point; the move and up cases compare against it to tell a tap from a vertical
	// swipe.
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;

	// The purchase dialog built by showDialogBuyVideo; playVideo dismisses it after a successful
	// purchase.
	private Dialog dialog;
	
	private RelativeLayout suspensionVideoViewRL;
	private RelativeLayout videoPlayTopTitle;
	private  ImageView icon;
	protected Button palyBtn;
	protected String isIjkplayer;
	private ProgressBar progressBarPrepare;
	private SeekBar seekbar;
	private ImageView fullScreen;
	protected boolean isPlaying;
	// Playback position saved before the player is moved between containers; onPrepared seeks back
	// to it.
	protected int curVideoPosition;
	protected static int videoShowMaxHeight;
	protected int videoShowHeight;
	private RelativeLayout VideoViewRL;
	private RelativeLayout pauseVideoRL;
	private RelativeLayout notVideoRLFrame;
	private RelativeLayout actionMenuRLFrame;
	private RelativeLayout actionMenuRL;
	private RelativeLayout topMenuBarLayout;
	// Mirrors the last value passed to changeVideoShowType; back and title clicks use it to leave
	// full screen before closing.
	private boolean fullscreen=false;
	private Handler myHandler;
	// Decided when the buy dialog is built (price compared with gold) and read by that dialog's
	// button to choose between buying and recharging.
	private boolean buy=true;
	// Set by the completion listener so that the play icon restarts from zero and starts a new
	// polling thread.
	private boolean isEnd=false;
	// Snapshot taken in onPause of whether the user had paused; onResume only resumes playback
	// when this is false.
	private boolean videoViewIsPause;
	private boolean fromXiudouqu;
	// Set by playVideo after a purchase, letting the card button skip the VIP dialog for non-VIP
	// users.
	private boolean alreadyBuyVideo=false;
	private GifView gifView;
	private ImageView pic;
	private VideoView videoView;
	// Remembers that this screen turned auto-brightness off, so onPause can turn it back on.
	private boolean isAutoBrightness=false;

	// Maps the 0–100 volume slider onto the stream scale: with max 15 and progress 60,
	// 1f*60/100*15 = 9.0, so the volume becomes 9.
	private OnSeekBarChangeListener verticalSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags change the volume; the code's own setProgress calls (volume buttons,
			// changeVoice) pass fromUser false and so cause no second volume write.
			if (fromUser)
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) (1f * seekBar.getProgress() / 100 * max), 0);
		}

	};
	// Maps the 0–100 brightness slider onto 0–255: progress 40 gives 40*255/100 = 102.
	private OnSeekBarChangeListener verticalSeekBarChangeListener_screen = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser)
				DeviceUtil.setSystemScreenBrightness(VideoEffectShowActivity.this, progress * MAX_SYSTEM_BRIGHTNESS_VALUES / 100);
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_effect_show);
		context = this;
		// Auto-brightness is switched off while the screen is open so the brightness writes below
		// are the ones in force; onPause switches it back on.
		isAutoBrightness=DeviceUtil.isAutoBrightness(VideoEffectShowActivity.this);
		if(isAutoBrightness){
			DeviceUtil.stopAutoBrightness(VideoEffectShowActivity.this);
		}
		// The dimension resource sets both the portrait player height and the scroll offset at
		// which the player starts floating.
		videoShowMaxHeight=(int)getResources().getDimension(R.dimen.video_show_height);
		videoShowHeight=videoShowMaxHeight;
		Intent i = getIntent();
		fromXiudouqu = i.getBooleanExtra("fromXiudouqu", false);
		place=i.getIntExtra("fromPlace", -1);
		// Order matters: initVideoLayout reads views found in initView, and differentiateType uses
		// VideoViewRL and pauseVideoRL, which initVideoLayout assigns.
		initView();
		initVideoLayout();
		differentiateType();
		// Reports a view of the current item with request code 9; nothing on this screen uses the
		// result.
		NetworkManager.getData(9, "http://203.0.113.10/dong/recordCount.php", "id="+MyAppData.getInst().curVideoInfo.id);
	}


	private void initView() {
		suspensionVideoViewRL=(RelativeLayout)findViewById(R.id.suspension_videoview_rl);	
		animation = AnimationUtils.loadAnimation(context, R.anim.playvideosht);
		setDefaultFinish=(ImageView)findViewById(R.id.setDefault_finish);
		tips = (LinearLayout) findViewById(R.id.tips);
		videoPlayTopTitle=(RelativeLayout)findViewById(R.id.video_play_top_title);
		notVideoRLFrame=(RelativeLayout)findViewById(R.id.not_video_rl_frame);
		actionMenuRLFrame=(RelativeLayout)findViewById(R.id.linear_up);
		actionMenuRL=(RelativeLayout)actionMenuRLFrame.findViewById(R.id.actionMenuRL);
		topMenuBarLayout=(RelativeLayout)findViewById(R.id.top_menu_bar);
		my_card_finish=(ImageView)findViewById(R.id.my_card_finish);
		// Items marked onlyLook hide both the action menu and the top bar, so none of the set
		// actions can be reached.
		if(MyAppData.getInst().curVideoInfo.onlyLook){
			actionMenuRLFrame.setVisibility(View.GONE);
			topMenuBarLayout.setVisibility(View.GONE);
		}
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		verticalSeekBar = (VerticalSeekBar) this.findViewById(R.id.verticalSeekBar);
		verticalSeekBar_screen = (VerticalSeekBar) this.findViewById(R.id.verticalSeekBar_screen);

		voice_add = (ImageView)findViewById(R.id.voice_add);
		screen_add= (ImageView)findViewById(R.id.screen_add);
		voice_down = (ImageView)findViewById(R.id.voice_down);
		screen_down= (ImageView)findViewById(R.id.screen_down);

		// Read before any volume slider or button can fire, since each of them divides by max.
		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Touches left of this x adjust the volume, right of it the brightness
		screenWidth=Screen.getScreenWidth(context)/2;

		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar_default_voice);
		videoView=(VideoView)findViewById(R.id.video_view_ijk);
		
		pic=(ImageView)findViewById(R.id.pic);
		gifView=(GifView)findViewById(R.id.gifView_VideoEffectShow);
		// A tap on the gif shows the title bar for 3 seconds; every tap posts its own hide, so
		// overlapping taps can hide it early.
		gifView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				videoPlayTopTitle.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						videoPlayTopTitle.setVisibility(View.GONE);

					}
				}, 3000);
			}

		});
		// Opens the image detail screen, passing this image's on-screen position and size for the
		// zoom transition.
		pic.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SpaceImageDetailActivity.class);
				int[] location = new int[2];
				pic.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				intent.putExtra("width", pic.getWidth());
				intent.putExtra("height", pic.getHeight());

				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in_top, R.anim.zoom_out_top);
			}
			
		});
		// Raises the volume by one step up to max and moves the slider to match: with max 15 and
		// volume 7, the volume becomes 8 and the progress 8*100/15 = 53.
		voice_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (current < max) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							current + 1, 0);
					verticalSeekBar.setProgress((current + 1) * 100 / max);

				}
			}
		});
		voice_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Stops at 0, so the progress never goes negative.
				if (current > 0) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							current - 1, 0);
					verticalSeekBar.setProgress((current - 1) * 100 / max);

				}
			}
		});
		screen_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slider is set from the brightness before the step is applied, so it trails
				// by one step: at 100 it shows 39 while the brightness becomes 115.
				verticalSeekBar_screen.setProgress(DeviceUtil.getSystemScreenBrightness(context)  * 100 / MAX_SYSTEM_BRIGHTNESS_VALUES);
				addSystemBrighiness(DeviceUtil.getSystemScreenBrightness(context));

			}
		});
		screen_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same order as the raise button: the slider shows the value before this step
				// lowers it.
				verticalSeekBar_screen.setProgress(DeviceUtil.getSystemScreenBrightness(context)  * 100 / MAX_SYSTEM_BRIGHTNESS_VALUES);
				minusSystemBrighiness(DeviceUtil.getSystemScreenBrightness(context));

			}
		});

		verticalSeekBar
		.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		verticalSeekBar_screen
		.setOnSeekBarChangeListener(verticalSeekBarChangeListener_screen);
		// Items opened from this source must be paid for: users whose isVip parses to 4 are
		// charged straight away with request code 1, while the others get the buy dialog;
		// Integer.parseInt throws if isVip is not numeric.
		if (fromXiudouqu) {
			if (Integer.parseInt(MyAppData.getInst().user.isVip) == 4) {
				String params = "updateType=1"
						+ "&userId=" + MyAppData.getInst().user.id
						+ "&videoId=" + MyAppData.getInst().curVideoInfo.id;
				String url = "http://203.0.113.10/dong/consume.php";
				NetworkManager.getData(1, url, params);
			}else{
				showDialogBuyVideo();
			}
		}
		// Back in full screen only returns to portrait; a second press closes the screen.
		findViewById(R.id.video_play_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fullscreen) {
					changeVideoShowType(false);
				}else{
					finish();
				}
			}
		});
		setFriendVideoBtn=(ImageView)findViewById(R.id.setFriend);
		setFriendVideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,LinkmensRingActivity.class);
				intent.putExtra(LinkmensRingActivity.TYPE_BY_SET, LinkmensRingActivity.SET_VIDEO_TO_LINKMEN);
				intent.putExtra(VideoFragmentList.SHOW_VIDEO_LIST_SELECT_VIDEOID, MyAppData.getInst().curVideoInfo.id);
				context.startActivity(intent);
			}

		});
		setDefaultVideoBtn=(ImageView)findViewById(R.id.setDefault);
		setDefaultVideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVideo(true);
			}

		});
		// Shows the done mark when the item on display is already the default call video.
		if (MyAppData.getInst().defaultVideoInfo.id == MyAppData.getInst().curVideoInfo.id) {
			setDefaultFinish.setVisibility(View.VISIBLE);
		}
		mPullRefreshGridView = (MyGridView)findViewById(R.id.pull_refresh_grid);
		List<VideoInfo> liInfos = new ArrayList<VideoInfo>();

		// Each source value picks one query for the grid; a value with no case uses the same query
		// as 1, and -1 skips the query so the grid stays empty.
		if (place != -1) {
			switch (place) {
			case 1:
				liInfos=MyAppData.getInst().mgr.queryList(false,-1,0,false);
				break;
			case 2:
				liInfos=MyAppData.getInst().mgr.queryList(false,-1,-1,true);
				break;
			case 3:
				liInfos=MyAppData.getInst().mgr.queryList(false,-1,2,false);
				break;
			case 4:
				liInfos=MyAppData.getInst().mgr.queryList(false,-1,3,false);
				break;
			case 5:
				liInfos=MyAppData.getInst().mgr.queryList(false,-1,6,false);
				break;
			default:
				liInfos=MyAppData.getInst().mgr.queryList(false,-1,0,false);
				break;
			}
		}
		mAdapter = new ItemAdapter(liInfos);
		mPullRefreshGridView.setAdapter(mAdapter);


		scroll = (ListenerScrollView) findViewById(R.id.scroll);
		scroll.setScrollViewListener(new ScrollViewListener(){

			@Override
			public void onScrollChanged(ListenerScrollView myScrollView,
					int x, int y, int oldx, int oldy) {
				// Move the player into the floating container once it is scrolled out of view, and back again
				if(y>videoShowHeight){

					// The child count tells whether the player is already floating, so each
					// direction of the move runs once per crossing of the threshold rather than on
					// every scroll event.
					if(suspensionVideoViewRL.getChildCount()==0){
						curVideoPosition=videoView.getCurrentPosition();
						// The action menu moves into the top bar and the player into the floating
						// container, both together, so they stay visible once the page scrolls
						// past the player.
						actionMenuRLFrame.removeView(actionMenuRL);
						RelativeLayout VideoViewRLFrame=(RelativeLayout) effshowVideoViewLL.findViewById(R.id.VideoViewRLFrame);
						VideoViewRLFrame.removeView(VideoViewRL);
						topMenuBarLayout.addView(actionMenuRL);
						VideoViewRL.setBackgroundResource(R.color.black);
						suspensionVideoViewRL.addView(VideoViewRL);
						RelativeLayout fullScreenActionRL=(RelativeLayout) VideoViewRL.findViewById(R.id.change_big_screen_action_RL);
						// While floating, a tap on the player area scrolls back to the top (see
						// initVideoLayout), which moves it back in place.
						fullScreenActionRL.setClickable(true);
						// The spinner shows until myHandler sees a position above 0 and hides it.
						progressBarPrepare.setVisibility(View.VISIBLE);
						// Playback restarts only when the user had been playing, so a paused video
						// stays paused after the move.
						if(isPlaying)
							videoView.start();
					}

				}else{
					// Reverse of the move above: the player returns to its frame with a white
					// background and the menu returns to the action frame.
					if(suspensionVideoViewRL.getChildCount()!=0){
						curVideoPosition=videoView.getCurrentPosition();
						topMenuBarLayout.removeView(actionMenuRL);
						VideoViewRL.setBackgroundResource(R.color.white);
						suspensionVideoViewRL.removeView(VideoViewRL);
						RelativeLayout VideoViewRLFrame=(RelativeLayout) effshowVideoViewLL.findViewById(R.id.VideoViewRLFrame);
						VideoViewRLFrame.addView(VideoViewRL);
						actionMenuRLFrame.addView(actionMenuRL);
						RelativeLayout fullScreenActionRL=(RelativeLayout) VideoViewRL.findViewById(R.id.change_big_screen_action_RL);
						fullScreenActionRL.setClickable(false);
						progressBarPrepare.setVisibility(View.VISIBLE);
						if(isPlaying)
							videoView.start();
					}
				}


			}

		});

		ImageView my_card = (ImageView)findViewById(R.id.my_card);
		my_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// A missing phone number, whether null, "null" or empty, opens the registration
				// dialog instead of setting the card.
				if(MyAppData.getInst().user.phoneNum==null || MyAppData.getInst().user.phoneNum.equals("null") || MyAppData.getInst().user.phoneNum.equals("")){
					NewRegisterDialog bindPhoneDialog=new NewRegisterDialog(VideoEffectShowActivity.context);
					bindPhoneDialog.show();
				}
				else{
					// The VIP level comes from saved preferences here, while the purchase check in
					// initView reads it from the user object.
					int vip=Integer.parseInt(MyAppData.getInst().pref.loadString("isVip"));
					if (!fromXiudouqu) {
						// For ordinary items, any level except 1 may set the card at once; level 1
						// gets the dialog offering the VIP upgrade.
						if(vip!=1){
							trySetCard();
						}
						else{
							View dialog_pay=LayoutInflater.from(VideoEffectShowActivity.context).inflate(R.layout.dialog_pay, null);
							dialog_pay.findViewById(R.id.money).setVisibility(View.GONE);
							TextView text1 = (TextView) dialog_pay.findViewById(R.id.text1);
							text1.setText("开通名片会员后可进行设置");
							Button  dialog_bt = (Button) dialog_pay.findViewById(R.id.text2);
							dialog_bt.setText("开通vip");
							dialog_bt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									Intent in = new Intent(VideoEffectShowActivity.this, VipPay.class);
									startActivity(in);
								}
							});
							Dialog payDialog = new Dialog(context, R.style.dialog);
							payDialog.setContentView(dialog_pay);
							payDialog.show();

						}
					}
					else
					{
						// For paid items, level 4 or a purchase made on this screen allows the
						// card; anyone else gets the upgrade dialog.
						if (vip==4) {
							trySetCard();
						}
						else{
							if (alreadyBuyVideo) {
								trySetCard();
							}
							else{
								final Dialog dialog=new Dialog(context,R.style.dialog);
								dialog.setOnKeyListener(new OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										// Back inside this dialog closes the whole screen;
										// returning false still lets the dialog handle the key
										// itself.
										if(keyCode==KeyEvent.KEYCODE_BACK){
											finish();
										}
										return false;
									}
								});
								View dialog_pay=LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
								dialog_pay.findViewById(R.id.money).setVisibility(View.GONE);
								
								TextView text1 = (TextView) dialog_pay.findViewById(R.id.text1);
								text1.setText("开通名片会员后可进行设置");
								Button  dialog_bt = (Button) dialog_pay.findViewById(R.id.text2);
								dialog_bt.setText("开通vip");
								dialog_bt.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent in = new Intent(VideoEffectShowActivity.this, VipPay.class);
										startActivity(in);
									}
								});

								dialog.setContentView(dialog_pay);
								Window dialogWindow = dialog.getWindow();
								dialogWindow.setGravity(Gravity.CENTER);
								WindowManager.LayoutParams lp = dialogWindow.getAttributes();
								// The dialog is stretched to the full display width.
								lp.width = getResources().getDisplayMetrics().widthPixels;
								dialogWindow.setAttributes(lp);
								dialog.show();
							}
						}

					}
				}
			}
		});
	}


	@SuppressLint("NewApi")
	private void differentiateType() {
		// The extension of videoPath decides the viewer: jpg and png go to the image view, gif to
		// GifView, zip to a frame animation shown in the image view, and anything else to the
		// video player.
		if ( Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("jpg") ||  Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("png")) {
			pic.setVisibility(View.VISIBLE);
			VideoViewRL.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			MyAppData.getInst().imageLoader.displayImage(MyAppData.getInst().curVideoInfo.videoPath, pic, MyAppData.getInst().options, null);
		}else if(Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("gif")){
			// showNetGif is static and read by readGifFormNet, so it must be set before that call.
			GifView.showNetGif=MyAppData.getInst().curVideoInfo.videoPath;
			gifView.readGifFormNet();
			gifView.setVisibility(View.VISIBLE);
			VideoViewRL.setVisibility(View.GONE);
			pic.setVisibility(View.GONE);
		}else if(Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("zip")){
			pic.setVisibility(View.VISIBLE);
			pauseVideoRL.setVisibility(View.GONE);
			VideoViewRL.setVisibility(View.GONE);
			final NormalLoadFrameAni normalLoadPicBase = new NormalLoadFrameAni();
			normalLoadPicBase.getPicture(MyAppData.getInst().curVideoInfo.videoPath, pic);
			// If the frame animation has not loaded within 3.5 seconds, a default picture is set
			// as the image view's background.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!normalLoadPicBase.loadComplete)
						pic.setBackgroundResource(R.drawable.csx_sdk_zc_defaultpic);
				}
			}, 3500);
		}else{
			// The video branch only sets visibility; the source was set in initVideoLayout.
			VideoViewRL.setVisibility(View.VISIBLE);
			gifView.setVisibility(View.GONE);
			pic.setVisibility(View.GONE);
		}		

	}
	public void playVideo(String url) {
		// Users whose saved level is not 4 came through the buy dialog: they get a success toast,
		// the dialog closes and alreadyBuyVideo unlocks the card button; level 4 users skip all
		// three.
		if(Integer.parseInt(MyAppData.getInst().pref.loadString("isVip"))!=4){
			ToastUtils.showToast(context, "购买成功");
		dialog.dismiss();
		alreadyBuyVideo=true;
		}
		// The url comes from the caller, and playback starts at once.
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@SuppressLint("NewApi")
	private void initVideoLayout() {
		effshowVideoViewLL = (RelativeLayout) findViewById(R.id.effshowVideoViewLL);
		progressBarPrepare=(ProgressBar)findViewById(R.id.progressBar_prepare_1);
		VideoViewRL = (RelativeLayout) effshowVideoViewLL.findViewById(R.id.VideoViewRL);

		String videoName = Tool.getFileAllNameFromPath(MyAppData.getInst().curVideoInfo.videoPath);
		int curVideoId = MyAppData.getInst().curVideoInfo.id;
		Uri uri=Uri.parse(MyAppData.getInst().curVideoInfo.videoPath);

		// Looks for the file under the download and custom resource folders, by the name taken
		// from the path.
		String localPath = Tool.getFileLocalPath(videoName, Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, Constants.DIY_CALL_SHOW_RES_ABSOLUTE_PATH);
		// The local file replaces the remote uri, and isDownloaded is set, when a local path
		// exists and the list lookup does not return index 0; an id not in the list (-1) also
		// passes.
		if(localPath!=null && checkIsInDownloadList(curVideoId)!=0){
			uri=Uri.parse(localPath);
			isDownloaded=true;
		}
		// When the current id sits at index 0 of the download list and is not in the friend ring
		// list, a default-setting download is taken to be running: the state is marked and the
		// default progress bar is handed to MyDownload so it shows progress.
		if (checkIsInDownloadList(curVideoId)==0) {
			RoundProgressBar roundProgressBar = null;
			if (!MyAppData.getInst().setFriendRingListContainsVideo(curVideoId)) {
				curSetState = SetState.SS_setDefaulting;
				roundProgressBar= (RoundProgressBar) findViewById(R.id.roundProgressBar_default_voice);
				// a download for friends has no bar on this screen
				roundProgressBar.setVisibility(View.VISIBLE);
				MyDownload.instSetProgressBar(roundProgressBar, null);
			}
		}
		final TextView time_start = (TextView) findViewById(R.id.time_start);
		final TextView time_end = (TextView) findViewById(R.id.time_end);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
		RelativeLayout changeBigScreenActionRL=(RelativeLayout) findViewById(R.id.change_big_screen_action_RL);
		// Dispatching a synthetic ACTION_DOWN at (0,0) to the scroll view before setting scrollY 0
		// brings the page to the top, and the scroll listener then puts the floating player back
		// in its frame.
		changeBigScreenActionRL.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				final MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
				scroll.onTouchEvent(e1);
				scroll.setScrollY(0);
			}
			
		});
		// Clickable only while floating; the scroll listener toggles this as the player moves.
		changeBigScreenActionRL.setClickable(false);
		
		// Paid items are not started here; playback waits for playVideo to be called with the url
		// once the purchase goes through.
		if (!fromXiudouqu) {
			videoView.setVideoURI(uri);
			videoView.start();
		}
		videoView.requestFocus();

		icon = (ImageView) findViewById(R.id.stop_icon);
		pauseVideoRL = (RelativeLayout) findViewById(R.id.pause_video_rl);

		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the end, the old polling thread has stopped, so a restart needs a new
				// VideoThreed and zeroed labels; startPlayVideo then runs again below as well.
				if (isEnd) {
					startPlayVideo();
					VideoThreed videoThreed=new VideoThreed();
					videoThreed.start();
					time_start.setText("00:00");
					seekbar.setProgress(0);
					isEnd=false;
				}
				startPlayVideo();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tips.setVisibility(View.INVISIBLE);
						videoPlayTopTitle.setVisibility(View.INVISIBLE);
					}
				}, 2000);
			}
		});
		videoPlayTopTitle.setVisibility(View.VISIBLE);

		videoView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the VideoView's own touch handling never
				// runs, and disallowing intercept on the down event keeps the scroll view from
				// taking the gesture.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					videoView.getParent().requestDisallowInterceptTouchEvent(true);
					mPosX = event.getX();
					mPosY = event.getY();

					break;
				case MotionEvent.ACTION_UP:
					mCurPosX = event.getX();
					mCurPosY = event.getY();

					// A tap without horizontal movement pauses playback
					if(mCurPosX==mPosX && videoView.isPlaying() && videoView.getCurrentPosition()>0){
						stopPlayVideo();
						tips.setVisibility(View.VISIBLE);
						videoPlayTopTitle.setVisibility(View.VISIBLE);
						icon.setImageDrawable(getResources().getDrawable(R.drawable.start));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mCurPosX = event.getX();
					mCurPosY = event.getY();

					// A vertical drag of more than 70 px from the down point counts as a step:
					// down on the right half dims, down on the left half lowers the volume; mPosY
					// is not reset, so every further move event past the threshold applies another
					// step.
					if (mCurPosY - mPosY > 0
							&& (Math.abs(mCurPosY - mPosY) > 70)) {
						// The down point decides the side, so a drag that crosses the middle still
						// acts on the half where it began.
						if(mPosX>screenWidth){
							minusSystemBrighiness(DeviceUtil.getSystemScreenBrightness(context));
							showScreenIcon();
							verticalSeekBar_screen.setProgress(DeviceUtil.getSystemScreenBrightness( context)  * 100 / MAX_SYSTEM_BRIGHTNESS_VALUES);
						}else{
							// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent; changeVoice
							// then shows this screen's own slider.
							mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							changeVoice();
						}

					} else if (mCurPosY - mPosY < 0
							&& (Math.abs(mCurPosY - mPosY) > 70)){
						// Upward drags mirror the downward case: the left half raises the volume,
						// the right half brightens.
						if(mPosX<screenWidth){
							mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							changeVoice();

						}else{
							addSystemBrighiness(DeviceUtil.getSystemScreenBrightness(context));
							showScreenIcon();
							verticalSeekBar_screen.setProgress(DeviceUtil.getSystemScreenBrightness( context)  * 100 / MAX_SYSTEM_BRIGHTNESS_VALUES);
						}
					}
					break;
				}

				return true;
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the restart icon and the pause overlay, and pins the bar at 100 since the
				// polling thread may stop one tick short of the end.
				pauseVideoRL.setVisibility(View.VISIBLE);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.restart_play_video));
				seekbar.setProgress(100);
				isEnd=true;
			}

		});
		TextView title = (TextView) findViewById(R.id.video_play_title);
		title.setText(MyAppData.getInst().curVideoInfo.title);
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (fullscreen) {
					changeVideoShowType(false);
				}else{
					finish();
				}
			}

		});
		videoView.setOnPreparedListener(new OnPreparedListener() {
			private VideoThreed videoThreed;

			@Override
			public void onPrepared(MediaPlayer arg0) {
				// The player frame takes the portrait height each time a source is prepared,
				// including after a grid item switches the video.
				LayoutParams lp = new LayoutParams(
						LayoutParams.FILL_PARENT, videoShowHeight);
				effshowVideoViewLL.setLayoutParams(lp);
				final int totalTime = videoView.getDuration();
				// The millisecond duration is formatted as minutes:seconds: 185000 ms shows
				// "03:05".
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
				String totalTimeText = formatter.format(totalTime);
				time_end.setText(totalTimeText);
				// Seeks to the saved position, which is 0 until the player has been moved between
				// containers.
				videoView.seekTo(curVideoPosition);
				// The thread field belongs to this listener, so each new prepare interrupts the
				// thread started by the last one before starting another.
				if (videoThreed != null) {
					videoThreed.interrupt();
				}

				// Created on the UI thread, so the polling thread can send positions here and
				// views are only touched on the main thread.
				myHandler= new Handler(){
					@Override
					public void handleMessage(Message msg) {
						
						// The first real position hides the loading spinner and shows the tips.
						if(videoView.getCurrentPosition()>0)
						{
							progressBarPrepare.setVisibility(View.GONE);
							tips.setVisibility(View.VISIBLE);
						}
						
						
						int currentPosition = (Integer) msg.obj;	
						// Converts milliseconds to percent: a position of 45000 in a 180000 ms
						// video gives 25 and the label "00:45".
						seekbar.setProgress(currentPosition*100/totalTime);
						SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
						String  curProgressTime = formatter.format(currentPosition);
						time_start.setText(curProgressTime);
					}
				};
				videoThreed=new VideoThreed();
				videoThreed.start();
			}
		});
		videoView.setMinimumWidth(1000);
		fullScreen = (ImageView) findViewById(R.id.fullScreen);
		fullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeVideoShowType(fullscreen?false:true);
			}

		});
		// The tips and title bar shown at start hide after 6 seconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tips.setVisibility(View.INVISIBLE);
				videoPlayTopTitle.setVisibility(View.INVISIBLE);
			}
		}, 6000);

	}


	// Shows the brightness slider and buttons for 2 seconds; each call posts its own hide, so
	// repeated swipes may hide them before 2 seconds pass since the last one.
	private void showScreenIcon() {
		verticalSeekBar_screen.setVisibility(View.VISIBLE);
		screen_add.setVisibility(View.VISIBLE);
		screen_down.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				screen_add.setVisibility(View.GONE);
				screen_down.setVisibility(View.GONE);
				verticalSeekBar_screen.setVisibility(View.GONE);

			}
		}, 2000);

	}

	// Builds the buy dialog: with price 30 and gold 50 the button buys, and with gold 20 it opens
	// the recharge screen instead.
	private void showDialogBuyVideo(){
		dialog=new Dialog(context,R.style.dialog);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the whole screen, so the item cannot be watched without buying it.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					finish();
				}
				return false;
			}
		});
		View dialog_pay=LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
		Button text=(Button) dialog_pay.findViewById(R.id.text2);
		if (MyAppData.getInst().curVideoInfo.price<=MyAppData.getInst().user.gold) {
			text.setText("立即购买");
			buy=true;
		}else{
			text.setText("余额不足  请先充值");
			buy=false;
		}
		TextView money=(TextView) dialog_pay.findViewById(R.id.money);
		money.setText(MyAppData.getInst().curVideoInfo.price+"秀豆");
		dialog.setContentView(dialog_pay);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		dialogWindow.setAttributes(lp);
		dialog.show();

		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A purchase is sent as the same consume request, with code 1, that level 4 users
				// send from initView.
				if (buy) {
					String params = "updateType=1"
							+ "&userId=" + MyAppData.getInst().user.id
							+ "&videoId=" + MyAppData.getInst().curVideoInfo.id;
					String url = "http://203.0.113.10/dong/consume.php";
					NetworkManager.getData(1, url, params);
				} else {
					Intent recharge = new Intent(context, Recharge.class);
					startActivity(recharge);
				}

			}
		});
	}
	// Asks the server to replace the user's default card id with the current item's id, then logs
	// a "setCard" analytics event carrying both ids.
	public void trySetCard() {
		String params = "myPhoneNum="+MyAppData.getInst().user.phoneNum+"&updateType=updateCard&oldLinkmenInfo=default,"+MyAppData.getInst().user.defaultCardVideoId+"&newLinkmenInfo=default,"+ MyAppData.getInst().curVideoInfo.id;
		NetworkManager.getData(1,"http://203.0.113.10/dong/updateUserInfo.php",params);
		Map<String,String> map_value=new HashMap<String,String>();
		map_value.put("videoId", String.valueOf(MyAppData.getInst().curVideoInfo.id));
		map_value.put("userId", String.valueOf(MyAppData.getInst().user.id));
		MobclickAgent.onEventValue(context, "setCard", map_value, 0);

	}
	// Shows the card done mark with the shared animation.
	public void updateUI() {
		my_card_finish.setVisibility(View.VISIBLE);
		my_card_finish.startAnimation(animation);
	}

	// isPlaying records what the user asked for, not the player's state; onPause and the scroll
	// listener rely on it.
	private void startPlayVideo(){

		isPlaying=true;
		pauseVideoRL.setVisibility(View.GONE);
		videoView.start();
	}
	// Shows the pause overlay whenever playback is paused by this screen.
	private void stopPlayVideo(){
		isPlaying=false;
		pauseVideoRL.setVisibility(View.VISIBLE);
		videoView.pause();
	}


	// Shows the default done mark with the shared animation, as setVideo does for an item already
	// downloaded.
	public void downFinish() {
		setDefaultFinish.setVisibility(View.VISIBLE);
		setDefaultFinish.startAnimation(animation);
	}
	// Which set action waits on a download: setVideo sets it, and downLoadFinish acts on it and
	// resets it to SS_none.
	enum SetState{
		SS_none,
		SS_setDefaulting,
		SS_setFriending,
	};
	private SetState curSetState;
	// Only the default button calls this, with true, which is the case that finds the progress
	// bar. A downloaded item is applied at once; otherwise the item is queued for download and
	// applied when downLoadFinish runs.
	protected void setVideo(boolean isSetDefalutRing) {
		RoundProgressBar roundProgressBar=null;
		if (isSetDefalutRing) {
			roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar_default_voice);
		}
		if (isDownloaded) {
			roundProgressBar.setVisibility(View.GONE);
			if (isSetDefalutRing) {
				setDefaultFinish.setVisibility(View.VISIBLE);
				setDefaultFinish.startAnimation(animation);
			}
			// The downloaded item becomes the default call video right away, so no download state
			// is needed.
			MyAppData.getInst().setCurHttpVideoInfoToDefault(false);
			ToastUtils.showToast(context, "设置来电视频成功");
		} else {
			roundProgressBar.setVisibility(View.VISIBLE);
			// An item already in the download list is only reported; the early return also leaves
			// curSetState unchanged.
			if (checkIsInDownloadList(MyAppData.getInst().curVideoInfo.id) != -1) {
				ToastUtils.showToast(context, "已在下载队列中");
				return;
			}

			// The download goes to the backup folder; an error code of 0 means it was accepted,
			// and any other value is shown as the concurrent download limit.
			int errorCode = DownloadMultithread.getInst().download(MyAppData.getInst().curVideoInfo, new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_BAK_PATH));
			if(errorCode==0){
				VideoFragmentHasCommend f=(VideoFragmentHasCommend) VideoFragment.newInstance(VideoFragmentHasCommend.RECOMMEND_TYPE);
				ToastUtils.showToast(context, "加入设置队列");
				// Listing the item lets later calls of checkIsInDownloadList find it and block a
				// second download.
				MyAppData.getInst().list_download.add(MyAppData.getInst().curVideoInfo);
			}else{
				ToastUtils.showToast(context, "超过最大同时下载数");
			}

		}
		if (isSetDefalutRing) {
			curSetState = SetState.SS_setDefaulting;
		}else {
			curSetState = SetState.SS_setFriending;
		}
	}

	@SuppressWarnings("static-access")
	public static RoundProgressBar getRoundProgressBar() {
		return roundProgressBar;
	}
	// Linear search returning the index of the first entry with this id, or -1 when none matches;
	// the callers compare the result with 0 and -1.
	public int checkIsInDownloadList(int videoId) {
		List<VideoInfo> videoList=MyAppData.getInst().list_download;
		for(int i=0;i<videoList.size();i++){
			if(videoList.get(i).id == videoId){
				return i;
			}
		}
		return -1;
	}
	// Ignores downloads finished for other items, or when nothing is pending; otherwise it marks
	// the item as downloaded and clears the pending state so a second call does nothing.
	public void downLoadFinish(VideoInfo videoInfo) {
		checkIsInDownloadList(MyAppData.getInst().curVideoInfo.id);
		if (curSetState == SetState.SS_none || videoInfo.id!=MyAppData.getInst().curVideoInfo.id) {
			return;
		}
		// Only a default setting shows the done mark; a friend setting only gets the toast.
		if (curSetState == SetState.SS_setDefaulting) {
			setDefaultFinish.setVisibility(View.VISIBLE);
			RoundProgressBar bar = (RoundProgressBar) findViewById(R.id.roundProgressBar_default_voice);
		}
		curSetState = SetState.SS_none;
		isDownloaded=true;
		ToastUtils.showToast(context, "设置来电视频成功");


	}
	protected void changeVideoShowType(boolean isFullScreen) {
		if (isFullScreen) {
			// Full screen: the outer frame fills the parent on all four sides before the
			// orientation switches to landscape.
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			effshowVideoViewLL.setLayoutParams(layoutParams);
			 // Width and height are swapped from the portrait measures: the real screen height
			 // without virtual keys becomes the width and the screen width becomes the height,
			 // matching the landscape layout.
			 layoutParams = new RelativeLayout.LayoutParams(Screen.getNoHasVirtualKeyScreenRealHeight(), Screen.getScreenWidth(context));
			VideoViewRL.setLayoutParams(layoutParams);
			pauseVideoRL.setLayoutParams(layoutParams);
			RelativeLayout changeBigScreenActionRL=(RelativeLayout) findViewById(R.id.change_big_screen_action_RL);
			// The floating-player tap is turned off in full screen so it does not scroll the page.
			changeBigScreenActionRL.setClickable(false);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			notVideoRLFrame.setVisibility(View.GONE);
		

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the video use
			// the whole window; the portrait branch clears both.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			tips.setVisibility(View.VISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					tips.setVisibility(View.INVISIBLE);
					videoPlayTopTitle.setVisibility(View.INVISIBLE);
				}
			}, 6000);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// Returning to portrait restores the frame to videoShowHeight, the same height
			// onPrepared uses.
			LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, videoShowHeight);
			effshowVideoViewLL.setLayoutParams(lp);
			notVideoRLFrame.setVisibility(View.VISIBLE);
			fullScreen.setVisibility(View.VISIBLE);
		}
		// Updated last, so both branches run with the old value still in place.
		fullscreen = isFullScreen;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics resume call in onResume.
		MobclickAgent.onPause(context);
		// a video the user paused stays paused when the screen comes back
		videoViewIsPause=!isPlaying;
		if (!videoViewIsPause) {
			stopPlayVideo();
		}
		// Auto-brightness is restored when leaving and the flag cleared, so onResume reads the
		// system setting again.
		if (isAutoBrightness) {
			DeviceUtil.startAutoBrightness(this);
			isAutoBrightness=false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);

		if (!videoViewIsPause) {
			startPlayVideo();
		}
		// Keeps the screen on while this screen is visible.
		DeviceUtil.requireScreenOn(this);
		// onCreate already turned it off the first time
		isAutoBrightness=isAutoBrightness||DeviceUtil.isAutoBrightness(VideoEffectShowActivity.this);
		if(isAutoBrightness){
			DeviceUtil.stopAutoBrightness(VideoEffectShowActivity.this);
		}
	}
	class OnSeekBarChangeListenerImp implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking waits for release and a known duration: progress 25 of a 200000 ms video
			// seeks to 50000 ms.
			if (videoView != null && videoView.getDuration() > 0) {
				videoView.seekTo((int)(1f*seekBar.getProgress()/100*videoView.getDuration()) );
			}

		}

	}

	@Override
	public void finish() {
		// Clearing the static reference lets other code see that the screen is closing.
		context = null;
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	// Posts the current playback position to myHandler every 500 ms until the end is reached or the
	// screen is destroyed
	class VideoThreed extends Thread {

		@Override
		public void run() {

			// The loop also ends when the activity is destroyed, so a thread that is never
			// interrupted still stops.
			while (!Thread.currentThread().isInterrupted() && !VideoEffectShowActivity.this.isDestroyed()) {
				int position=0;
				int duration=0;
				// Player calls that throw are retried after a 500 ms sleep, with no message sent
				// for that tick.
				try {
					position = videoView.getCurrentPosition();
					duration = videoView.getDuration();
				} catch (Exception e) {
					try {
						Thread.sleep(500);
						continue;
					} catch (Exception e1) {
						continue;
					}
				}

				Message message = Message.obtain();
				message.obj = position;
				// Each tick sends a boxed Integer, which myHandler casts back from msg.obj.
				myHandler.sendMessage(message);
				// Stops once the position equals a known duration; otherwise polling goes on until
				// interrupt or destroy.
				if (duration != 0 && (position == duration)){

					break;
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag, so it is set again for the loop condition
					// to see.
					Thread.currentThread().interrupt();
				}
			}

		}

	}

	// Grid of related items from the query chosen in initView; a click makes the tapped item the
	// current one and updates the player and set buttons.
	class ItemAdapter extends BaseAdapter {

		private class ViewHolder {

			public ImageView image1;
			public ImageView icon;
		}

		List<VideoInfo> list;

		public ItemAdapter(List<VideoInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; the click handler reads the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Recycled cells keep their ViewHolder in the tag, so the lookups run only when a cell
			// is first inflated.
			if (convertView == null) {
				convertView = VideoEffectShowActivity.context.getLayoutInflater()
						.inflate(R.layout.item_girdview_image, parent, false);

				holder = new ViewHolder();
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.img);
				holder.icon = (ImageView) convertView.findViewById(R.id.girdview_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only source 5 replaces the icon; cells from other sources keep the layout's icon.
			if (place==5) {
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.pic));
			}
			holder.image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setDefaultFinish.setVisibility(View.GONE);
					// Changes the shared current item, which setVideo, trySetCard and the download
					// checks all read from then on.
					MyAppData.getInst().curVideoInfo = list.get(position);
					if (MyAppData.getInst().defaultVideoInfo.id == MyAppData.getInst().curVideoInfo.id) {
						setDefaultFinish.setVisibility(View.VISIBLE);
					}
					RoundProgressBar roundProgressBar_default_voice = (RoundProgressBar) findViewById(R.id.roundProgressBar_default_voice);
					RoundProgressBar roundProgressBar_card = (RoundProgressBar) findViewById(R.id.roundProgressBar_card);
					if(roundProgressBar_default_voice!=null){
					roundProgressBar_default_voice.setProgress(0);
					}
					if(roundProgressBar_card!=null){
					roundProgressBar_card.setProgress(0);
					}
					my_card_finish.setVisibility(View.GONE);
					// Unbinds the progress bars from any running download so the old item's
					// progress does not show for the new one.
					MyDownload.instSetProgressBar(null,null);
					String videoName = Tool.getFileAllNameFromPath(MyAppData.getInst().curVideoInfo.videoPath);
					String localPath = Tool.getFileLocalPath(videoName, Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, Constants.DIY_CALL_SHOW_RES_ABSOLUTE_PATH);
					// Recomputed for the new item so setVideo chooses correctly; unlike
					// initVideoLayout, this ignores the download list.
					if(localPath!=null){
						isDownloaded=true;
					}else{
						isDownloaded=false;
					}

					// Only mp4 items switch the video; other types change the player only through
					// the source 5 branch below.
					if (Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("mp4")) {
						
						((TextView)(videoPlayTopTitle.findViewById(R.id.video_play_title))).setText(list.get(position).title);
						videoView.setVideoURI(Uri.parse(list.get(position).videoPath));
						VideoViewRL.setVisibility(View.VISIBLE);
						pic.setVisibility(View.GONE);
						gifView.setVisibility(View.GONE);
						startPlayVideo();
						my_card_finish.setVisibility(View.GONE);
						progressBarPrepare.setVisibility(View.VISIBLE);


					}
					// Source 5 items may be images, gifs or zips, shown in the same way as
					// differentiateType, and the page scrolls back to the top.
					if (place==5) {
						if ( Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("jpg") ||  Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("png")) {
							pic.setVisibility(View.VISIBLE);
							VideoViewRL.setVisibility(View.GONE);
							gifView.setVisibility(View.GONE);
							videoPlayTopTitle.setVisibility(View.VISIBLE);
							MyAppData.getInst().imageLoader.displayImage(MyAppData.getInst().curVideoInfo.videoPath, pic, MyAppData.getInst().options, null);
						}else if(Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("gif")){
							gifView.setVisibility(View.VISIBLE);
							VideoViewRL.setVisibility(View.GONE);
							pic.setVisibility(View.GONE);
							videoPlayTopTitle.setVisibility(View.VISIBLE);
							GifView.showNetGif=MyAppData.getInst().curVideoInfo.videoPath;
							gifView.readGifFormNet();
						}else if(Tool.getFileTypeFromPath(MyAppData.getInst().curVideoInfo.videoPath).equals("zip")){
							pic.setVisibility(View.VISIBLE);
							gifView.setVisibility(View.GONE);
							videoPlayTopTitle.setVisibility(View.VISIBLE);
							VideoViewRL.setVisibility(View.GONE);
							final NormalLoadFrameAni normalLoadPicBase = new NormalLoadFrameAni();
							normalLoadPicBase.getPicture(MyAppData.getInst().curVideoInfo.videoPath, pic);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Here the fallback is set as the image itself, while
									// differentiateType sets it as the background.
									if(!normalLoadPicBase.loadComplete)
										pic.setImageResource(R.drawable.csx_sdk_zc_defaultpic);
								}
							}, 3500);
						}
						scroll.fullScroll(ScrollView.FOCUS_UP);
					}
				}
			});
			// The thumbnail is set on every bind, so a recycled cell never keeps an old item's
			// image.
			MyAppData.getInst().imageLoader.displayImage(
					list.get(position).imgPath, holder.image1,
					MyAppData.getInst().options, null);
			return convertView;
		}



	}



	// Shows the volume slider for 2 seconds at the current level: with max 15 and volume 9, the
	// progress is 60.
	private void changeVoice() {
		verticalSeekBar.setVisibility(View.VISIBLE);
		voice_add.setVisibility(View.VISIBLE);
		voice_down.setVisibility(View.VISIBLE);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		verticalSeekBar.setProgress(current * 100 / max);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				voice_add.setVisibility(View.GONE);
				voice_down.setVisibility(View.GONE);
				verticalSeekBar.setVisibility(View.GONE);
			}
		}, 2000);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are consumed and act on STREAM_MUSIC with sound and vibration removed,
			// showing this screen's slider instead.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			changeVoice();
			res=true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			changeVoice();
			res=true;
			break;
		case KeyEvent.KEYCODE_BACK: {
			// Back in landscape leaves full screen; in portrait it closes the screen. Both cases
			// consume the key.
			if (getResources().getConfiguration().orientation==
					Configuration.ORIENTATION_LANDSCAPE) {
				changeVideoShowType(false);
			}else{
				finish();
			}
			res=true;
		}
		break;

		default:
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	// Raises by 15 only while the result stays below 255: 230 becomes 245, and anything from 240
	// up is left as it is, so 254 is the highest value this step can reach.
	private void addSystemBrighiness(int currSettingBrighiness) {
		if ( (currSettingBrighiness<MAX_SYSTEM_BRIGHTNESS_VALUES) && ( (currSettingBrighiness+SYSTEM_BRIGHTNESS_CHANGE_VALUES)<MAX_SYSTEM_BRIGHTNESS_VALUES) )
			DeviceUtil.setSystemScreenBrightness(this, currSettingBrighiness+SYSTEM_BRIGHTNESS_CHANGE_VALUES);
	}
	// Lowers by 15 only from 15 or more, so the result never goes negative: 20 becomes 5, and 10
	// is left unchanged.
	public void minusSystemBrighiness(int currSettingBrighiness) {
		if (currSettingBrighiness>=SYSTEM_BRIGHTNESS_CHANGE_VALUES)
			DeviceUtil.setSystemScreenBrightness(this, currSettingBrighiness-SYSTEM_BRIGHTNESS_CHANGE_VALUES);		
	}
	// The PlayerManager state callbacks are empty, so this screen ignores those events.
	@Override
	public void onLoading() {
		
	}
	@Override
	public void onPlay() {
		
	}
	@Override
	public void onComplete() {
		
	}
	@Override
	public void onError() {
		
	}
}
