/*
 * Plays a recorded or DIY draft video in a loop and offers actions on it: upload, set as card, set
 * as default, assign to contacts, re-record, or save under a typed name. initView reads the video
 * path and an origin flag from the launching Intent, extracts a preview picture, builds a
 * VideoInfo from both and starts playback. A background VideoThreed polls the playback position
 * every 500 ms and signals a main-thread Handler that moves the seek bar. The completion listener
 * restarts playback with a fresh poller, and onDestroy interrupts the current one. The upload and
 * card actions zip the video and picture together and pass them to UploadAsyncTask.
 */
package com.skt.slxx.show.shotVideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.assembly.CustomDialog;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.main.VipPay;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;
import com.skt.slxx.tools.UploadAsyncTask;

import java.io.File;

/**
 * Suppresses lint's NewApi check for the class, which covers calls such as isDestroyed in the
 * completion callback.
 */
@SuppressLint("NewApi")
public class DraftVideoShowActivity extends FragmentActivity
		implements OnClickListener {

	private VideoView videoView;
	private SeekBar seekbar;
	private Handler myHandler;
	private int type;
	/**
	 * Intent extra key for the origin flag; the value FROM_LEFTFRAGMENT_TO_DraftVideo (1) shows
	 * the DIY action row, and any other value, including the default 0, shows the recorded-video
	 * row.
	 */
	public static final String FromDiy = "from_diy";
	public static final int FROM_LEFTFRAGMENT_TO_DraftVideo = 0x01;
	private String videoFileNamePath;
	protected String picFileNamePath;
	/**
	 * Set to this in onCreate and cleared in onDestroy; the click handlers and dialogs use it as
	 * their Context, so it refers to the live instance only between those two calls.
	 */
	public static DraftVideoShowActivity context;
	private EditText videoNameET;
	private String position;
	private VideoInfo viInfo;
	private View uploadVideoCustomRL;
	/**
	 * The current progress-polling thread; a loop restart interrupts it and replaces it, so the
	 * handler is fed by the latest poller.
	 */
	private VideoThreed videoThreed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_draft_show);
		Log.e("zan", "------onCreate-----");
		// Assigned before initView because the listeners built there use context when they run.
		context = this;
		initView();
	}

	private void initView() {

		Log.e("zan", "------initView-----");
		Intent intent = getIntent();
		videoFileNamePath = intent.getStringExtra("videoPath");
		Log.e("zan", "------videoFileNamePath-----" + videoFileNamePath);
		type = intent.getIntExtra(FromDiy, 0);
		RelativeLayout from_DIY = (RelativeLayout) findViewById(R.id.from_DIY);
		RelativeLayout from_record_video = (RelativeLayout) findViewById(R.id.from_record_video);
		if (type == FROM_LEFTFRAGMENT_TO_DraftVideo) {
			from_DIY.setVisibility(View.VISIBLE);
			from_record_video.setVisibility(View.GONE);
		} else {
			from_DIY.setVisibility(View.GONE);
			from_record_video.setVisibility(View.VISIBLE);
		}
		// The extracted picture goes into the app-show picture directory; its path is stored in
		// viInfo and becomes the second entry of the zip built by the upload and card actions.
		picFileNamePath = Tool
				.extractPngFromVideo(
						Constants.DIY_DRAFT_APP_SHOW_PIC_ABSOLUTE_PATH,
						videoFileNamePath);
		// viInfo is the object the card and default-voice actions store as MyAppData's current
		// video.
		viInfo = new VideoInfo(-1, null, null, picFileNamePath,
				videoFileNamePath, true);
		/** 视频播放摄像控件 **/
		Uri uri = Uri.parse(videoFileNamePath);
		Log.e("zan", "------uri-----" + uri);
		videoView = (VideoView) this.findViewById(R.id.effshowVideoView);
		videoView.setVideoURI(uri);
		// Calling start before the video is prepared is allowed with VideoView; playback begins
		// once preparation finishes, which also fires the listener below.
		videoView.start();
		Log.e("zan", "------videoView.start()-----");
		videoView.requestFocus();

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.getVideoWidth();
				// the handler must exist before the progress thread posts to it
				myHandler = new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						// Progress is a percentage; for example, a position of 4500 ms in a 9000
						// ms video gives 4500 * 100 / 9000 = 50. The message's obj is not read
						// here, since the handler re-reads the position itself.
						seekbar.setProgress(videoView.getCurrentPosition()
								* 100 / videoView.getDuration());
					}
				};
				videoThreed = new VideoThreed();
				videoThreed.start();
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After playback ends, the bar stays full for 3000 ms. Then, unless the screen is
				// gone, the video restarts from the start with the bar at 0 and a new polling
				// thread in place of the old one.
				seekbar.setProgress(100);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The 3000 ms post can run after the screen is destroyed, so this returns
						// before touching the view or starting a thread.
						if (isDestroyed())
							return;
						videoView.start();
						seekbar.setProgress(0);
						// Interrupting the previous poller first keeps two threads from feeding
						// the seek bar at once.
						if (videoThreed != null)
							videoThreed.interrupt();
						videoThreed = new VideoThreed();
						videoThreed.start();
					}
				}, 3000);
			}
		});

		findViewById(R.id.finish).setOnClickListener(this);
		RelativeLayout save = (RelativeLayout) findViewById(R.id.save_s);
		save.setOnClickListener(this);
		RelativeLayout upload = (RelativeLayout) findViewById(R.id.upload);
		RelativeLayout upload1 = (RelativeLayout) findViewById(R.id.upload1);
		upload.setOnClickListener(this);
		upload1.setOnClickListener(this);
		RelativeLayout mycard1 = (RelativeLayout) findViewById(R.id.mycard1);
		RelativeLayout mycard2 = (RelativeLayout) findViewById(R.id.mycard2);
		mycard1.setOnClickListener(this);
		mycard2.setOnClickListener(this);

		RelativeLayout default_voice = (RelativeLayout) findViewById(R.id.default_voice);
		RelativeLayout default_voice1 = (RelativeLayout) findViewById(R.id.default_voice1);
		default_voice.setOnClickListener(this);
		default_voice1.setOnClickListener(this);
		RelativeLayout friend_voice = (RelativeLayout) findViewById(R.id.friend_voice);
		RelativeLayout friend_voice1 = (RelativeLayout) findViewById(R.id.friend_voice1);
		friend_voice.setOnClickListener(this);
		friend_voice1.setOnClickListener(this);

		RelativeLayout recording = (RelativeLayout) findViewById(R.id.recording);
		
		recording.setOnClickListener(this);

	}

	/**
	 * Loops until interrupted: each pass reads position and duration, signals the handler, ends by
	 * itself when the position equals a nonzero duration, and otherwise sleeps 500 ms.
	 */
	class VideoThreed extends Thread {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				int currentPosition;
				int total;
				try {
					currentPosition = videoView.getCurrentPosition();
					total = videoView.getDuration();
				} catch (Exception e) {
					// If reading the VideoView throws, no message is sent and the pass is retried
					// after 500 ms.
					try {
						Thread.sleep(500);
					} catch (Exception e1) {
						// Restoring the interrupt flag makes the while condition false, so an
						// interrupt during the sleep ends the thread.
						Thread.currentThread().interrupt();
					}
					continue;
				}
				Message msg = Message.obtain();
				msg.obj = currentPosition;
				myHandler.sendMessage(msg);

				// A zero duration never counts as the end; with a 9000 ms video, a reading of 9000
				// stops the thread after the final update.
				if (total != 0 && currentPosition == total) {
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Re-setting the flag here is what lets onDestroy and the completion restart
					// stop a sleeping poller.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The static reference is dropped and the poller stopped so that neither outlives the
		// destroyed activity.
		context = null;
		if (videoThreed != null)
			videoThreed.interrupt();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Most actions exist under two view ids, one in each row chosen in initView, so their
		// cases come in pairs.
		switch (v.getId()) {
		case R.id.upload:
		case R.id.upload1:
			final CustomDialog dialog = new CustomDialog(context);
			dialog.getEditText().setHint(R.string.enter_videoname);
			dialog.setOnNegativeListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tool.hideSoftInput(context, dialog.getEditText());
					dialog.dismiss();
					// The negative button of the upload dialog closes both the dialog and this
					// screen.
					finish();
				}
			});
			dialog.setOnPositiveListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The user's isVip string is parsed as a number; only levels 2 and 3 reach the
					// upload path, and any other level gets the pay dialog.
					int vipLevel = Integer.parseInt(MyAppData.getInst().user.isVip);
					if (vipLevel == 2 || vipLevel == 3) {

						if (Tool.isNetworkAvailable(context, "WIFI")) {
							if (videoFileNamePath != null
									&& picFileNamePath != null) {
								String[] originalFiles = new String[2];
								originalFiles[0] = videoFileNamePath;
								originalFiles[1] = picFileNamePath;
								// The zip path is the draft directory plus the file name taken
								// from the video path, plus ".zip".
								String zipFile = Constants.DIY_DRAFT_ABSOLUTE_PATH
										+ Tool.getFileNameFromPath(videoFileNamePath)
										+ ".zip";
								// The limit passed is 20: a result of 0 starts the upload, 1 shows
								// the size-limit toast, and any other value shows the failure
								// toast.
								int result = Tool.zipAndCheckMaxSize(
										originalFiles, zipFile, 20);
								if (result == 0) {
									UploadAsyncTask task = new UploadAsyncTask(
											context,
											UploadAsyncTask.TYPE_UPLOAD,
											null);
									// Arguments in order: upload URL, zip path, video path,
									// picture path, and the name typed in the dialog.
									task.execute("http://203.0.113.10/dong/upload.php",
											zipFile, videoFileNamePath,
											picFileNamePath, dialog
													.getEditText().getText()
													.toString());
									ToastUtils.showToast(context, "上传成功");
								} else if (result == 1) {
									ToastUtils.showToast(context, "上传文件请控制在20M内");
								} else {
									ToastUtils.showToast(context, "上传失败");
								}
							}
						} else {
							ToastUtils.showToast(context, "请在WIFI模式下上传");
						}
					} else {
						View view = LayoutInflater.from(context).inflate(
								R.layout.dialog_pay, null);
						view.findViewById(R.id.money).setVisibility(View.GONE);
						((TextView) view.findViewById(R.id.text1))
								.setText("开通自拍会员后可上传视频");
						Button bt = (Button) view.findViewById(R.id.text2);
						bt.setText("开通vip");
						bt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent in = new Intent(context, VipPay.class);
								startActivity(in);
							}
						});
						Dialog payDialog = new Dialog(context, R.style.dialog);
						payDialog.setContentView(view);
						payDialog.show();

						// Returning here leaves the name dialog open behind the pay dialog.
						return;
					}
					// Reached only by VIP levels 2 and 3, whether or not WIFI was available and
					// the upload started.
					Tool.hideSoftInput(context, dialog.getEditText());
					dialog.dismiss();

				}
			});
			dialog.show();

			break;
		case R.id.mycard1:
		case R.id.mycard2:
			String phoneNum = MyAppData.getInst().user.phoneNum;
			// A phone number must be present and neither "null" nor empty; otherwise the register
			// dialog is shown instead.
			if (phoneNum != null && !phoneNum.equals("null")
					&& !phoneNum.equals("")) {
				// The current video is stored before the network check, so it is set even when no
				// upload starts.
				MyAppData.getInst().curVideoInfo = viInfo;
				if (Tool.isNetworkAvailable(context, "WIFI")) {
					if (videoFileNamePath != null && picFileNamePath != null) {
						String[] originalFiles = new String[2];
						originalFiles[0] = videoFileNamePath;
						originalFiles[1] = picFileNamePath;
						String zipFile = Constants.DIY_DRAFT_ABSOLUTE_PATH
								+ Tool.getFileNameFromPath(videoFileNamePath)
								+ ".zip";
						int result = Tool.zipAndCheckMaxSize(originalFiles,
								zipFile, 20);
						if (result == 0) {
							// Same zip as the upload action, but the task type is TYPE_CARD and
							// the last argument is the video's file name instead of a typed name.
							UploadAsyncTask task = new UploadAsyncTask(context,
									UploadAsyncTask.TYPE_CARD, null);
							task.execute(
									"http://203.0.113.10/dong/upload.php",
									zipFile,
									videoFileNamePath,
									picFileNamePath,
									Tool.getFileNameFromPath(videoFileNamePath));
						} else if (result == 1) {
							Toast.makeText(context, "文件请控制在20M内",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "设置上传失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(context, "请在WIFI模式下上传",
							Toast.LENGTH_LONG).show();
				}
			} else {
				NewRegisterDialog bindPhoneDialog = new NewRegisterDialog(context);
				bindPhoneDialog.show();
			}
			break;

		case R.id.default_voice1:
		case R.id.default_voice:
			// Stores viInfo globally, marks it as the default through MyAppData, then closes the
			// screen.
			MyAppData.getInst().curVideoInfo = viInfo;
			MyAppData.getInst().setCurHttpVideoInfoToDefault(false, viInfo);
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.friend_voice1:
		case R.id.friend_voice:
			// Opens the contacts screen in video-to-contact mode; this screen stays open
			// underneath.
			Intent intent = new Intent(context, LinkmensRingActivity.class);
			intent.putExtra(LinkmensRingActivity.TYPE_BY_SET,
					LinkmensRingActivity.SET_VIDEO_TO_LINKMEN);
			context.startActivity(intent);
			break;
		case R.id.recording:
			Intent recordAudioIntent = new Intent(context, RecordAudioActivity.class);
			context.startActivity(recordAudioIntent);
			// finish动画
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			finish();
			// The draft video is deleted after the recorder screen is started and this one
			// finished.
			Tool.deleteDir(new File(videoFileNamePath));
			break;
		case R.id.finish:
			finish();
			break;
		case R.id.save_s:
			final CustomDialog customDialog = new CustomDialog(context);
			customDialog.getEditText().setHint(R.string.enter_videoname);
			customDialog.setOnNegativeListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tool.hideSoftInput(context,
							customDialog.getEditText());
					customDialog.dismiss();
				}
			});
			customDialog.setOnPositiveListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Moves the video into the call-show directory under the trimmed typed name;
					// typing " demo " produces demo.mp4 in that directory.
					Tool.renameFile(videoFileNamePath, Constants.DIY_DRAFT_CALL_SHOW_RES_ABSOLUTE_PATH
							+ customDialog.getEditText().getText().toString().trim() + ".mp4");
					
					Tool.hideSoftInput(context, customDialog.getEditText());
					customDialog.dismiss();
					finish();
					ToastUtils.showToast(context, "保存成功");
				}
			});
			customDialog.show();
			break;

		}
	}

}
