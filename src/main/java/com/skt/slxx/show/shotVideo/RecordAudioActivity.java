/*
 * Full-screen camera screen that previews through a MovieRecorder on a SurfaceView, records a
 * video, shows a seconds counter and, on stop, extracts a PNG frame from the video and opens
 * DraftVideoShowActivity with the video path. Surface callbacks open and release the camera, while
 * the buttons, the timer task and orientation changes all act on the one shared mRecorder. A stop
 * needs a prior start: the start paths call updateTimeText, which creates the timer that
 * stopRecording cancels, and they store the file path that stopRecording passes on.
 */
package com.skt.slxx.show.shotVideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.slxx.Constants;
import com.skt.slxx.R;
import com.skt.slxx.tools.MovieRecorder;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RecordAudioActivity extends Activity{

	private MovieRecorder mRecorder;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set from mRecorder.lastFileName right after recording starts; stopRecording extracts the
	 * frame from this file and sends it as the "videoPath" extra.
	 */
	protected String videoFileNamePath;
	protected Button finishBtn;
	protected Button shotBtn;;
	protected String picFileNamePath;

	private ListView mListView1;
	private Button btnRecoder;
	protected TextView timeTV;
	private ImageView stop;
	private ImageView reset;
	private TextView reset2;
	private Button shot_land;
	private Button changeCamera;
	private View uploadVideoCustomRL;
	private View uploadConfirmLL;

	private Timer timer;
	private View actionRL;
	private View main;
	
	/**
	 * Updated in onConfigurationChanged; startRecording shows the portrait stop button only while
	 * this is true, and the landscape stop button is wired separately.
	 */
	public boolean isPortrait=true;
	/**
	 * Static handle set in onCreate and cleared in onDestroy; the timer task and stopRecording use
	 * it to reach the UI thread and start the next screen.
	 */
	public static RecordAudioActivity context;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = getLayoutInflater();
		main = LayoutInflater.from(this).inflate(R.layout.record_audio, null);
        setContentView(main);
        context = this;
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);	
		surfaceHolder = surfaceView.getHolder();	
		// The surface is created after onCreate returns, so the mRecorder built below already
		// exists when surfaceCreated calls updateCamera on it.
		surfaceHolder.addCallback(surfaceHolderCallback);
		// Push buffers are required for camera preview surfaces on older Android versions and
		// ignored on newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		mRecorder = new MovieRecorder();	
		shot_land = (Button) findViewById(R.id.shot_land);
		
		stop= (ImageView) findViewById(R.id.stop);
		
		reset2= (TextView) findViewById(R.id.reset2);
		
		reset = (ImageView) findViewById(R.id.reset);
		// Reset deletes the current file, releases the recorder and starts a new recording on a
		// fresh recorder on the same camera side, with the counter back at zero.
		reset.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Read before the recorder is released so the new recorder opens the same camera
				// side.
				boolean isAfter = mRecorder.isAfter;
				// Deleted while lastFileName is still reachable, before the recorder that holds it
				// is dropped.
				Tool.deleteDir(new File(mRecorder.lastFileName));
				if (mRecorder != null) {
					mRecorder.stopRecording();
					mRecorder.release();
					mRecorder = null;
				}
				try {
					// The old timer must be cancelled first, because updateTimeText starts a new
					// one and two live timers would both write the counter.
					timer.cancel();
					surfaceHolder = surfaceView.getHolder();	
					surfaceHolder.addCallback(surfaceHolderCallback);
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					mRecorder = new MovieRecorder();	
					mRecorder.updateCamera(surfaceView,isAfter);
					updateTimeText();
					shotBtn.setVisibility(View.GONE);
					stop.setVisibility(View.VISIBLE);
					mRecorder.startRecording(surfaceView);
					videoFileNamePath = mRecorder.lastFileName;		
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		actionRL = findViewById(R.id.actionRL);
		
		changeCamera = (Button) findViewById(R.id.changeBtn);
		changeCamera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try {
					// Flips to the other camera side and reopens the preview on it; an IOException
					// leaves the side unchanged and is only logged.
					if (mRecorder.isAfter)
						mRecorder.updateCamera(surfaceView,false);
					else {
						mRecorder.updateCamera(surfaceView,true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		});
		
		shotBtn = (Button) findViewById(R.id.shot);
		shotBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Locking the orientation keeps a rotation from reaching onConfigurationChanged,
				// which would reopen the camera through updateCamera mid-recording.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startRecording();
			}
		});

		stop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				stopRecording();
			}
		});
		
		timeTV = (TextView) findViewById(R.id.time);
	}

	/**
	 * Runs from either stop button and from the timer at the 60th tick, always on the UI thread;
	 * after finish, onDestroy releases the recorder.
	 */
	private void stopRecording() {
		mRecorder.stopRecording();
		picFileNamePath=Tool.extractPngFromVideo(Constants.DIY_DRAFT_APP_SHOW_PIC_ABSOLUTE_PATH, videoFileNamePath);
		timer.cancel();
		actionRL.setVisibility(View.GONE);
		Intent intent = new Intent(context, DraftVideoShowActivity.class);
		intent.putExtra("videoPath", videoFileNamePath);
		context.startActivity(intent);
		finish();
	}

	/**
	 * Hides the camera switch so the side stays fixed during the take and reveals the reset
	 * controls; on IOException the remaining view changes are skipped and the shot button stays
	 * visible.
	 */
	private void startRecording() {
		try {
			timeTV.setVisibility(View.VISIBLE);
			changeCamera.setVisibility(View.GONE);
			mRecorder.startRecording(surfaceView);	
			updateTimeText();
			videoFileNamePath = mRecorder.lastFileName;
			shotBtn.setVisibility(View.GONE);
			reset.setVisibility(View.VISIBLE);
			reset2.setVisibility(View.VISIBLE);
			if(isPortrait)
				stop.setVisibility(View.VISIBLE);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera when the surface goes away; the recorder and the view stay, so
			// surfaceCreated reopens the camera when the surface comes back.
			if (mRecorder != null) {
				mRecorder.release();
			}
			// Cleared here and restored by surfaceCreated when the surface returns.
			surfaceHolder = null;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			try {
				// Reopens the camera on the side the recorder was last using.
				mRecorder.updateCamera(surfaceView,mRecorder.isAfter);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceHolder = holder;
		}
	};
	
	

	/**
	 * Each call builds a fresh Timer whose task owns its own counter, so every start or reset
	 * counts from zero. With no delay and a 1000 ms period, the first tick shows "00:01", the
	 * tenth "00:10", and the 60th stops the recording.
	 */
	protected void updateTimeText() {
		timer = new Timer();
		timer.schedule(
				new TimerTask(){

					private int timeSize;
					@Override
					public void run() {
						timeSize++;
						// The TimerTask runs on the Timer's background thread, and views may only
						// be changed on the UI thread.
						context.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(timeSize<60){
									if(timeSize<10){
										timeTV.setText("00:0" + timeSize);
									}else{
										timeTV.setText("00:" + timeSize);
									}
								}else{
									// Stopping cancels this timer, so no later tick runs after the
									// 60th.
									stopRecording();
									if(timeSize/60<10){
										timeTV.setText("0" + timeSize/60 + ":" + timeSize%60);
									}else{
										timeTV.setText(timeSize/60 + ":" + timeSize%60);
									}
									
								}
							}
						});
					}
					
				}
		
		, 0, 1000);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * The timer is cancelled so no pending tick posts work to a finished screen, then the recorder
	 * frees the camera.
	 */
	protected void onDestroy() {
		super.onDestroy();
		context=null;
		if (timer != null){
			timer.cancel();
		}
		
		if (mRecorder != null) {
			mRecorder.release();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here leaves camera release and timer cancellation to onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override    
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);    
	     // Each switch to landscape hides the portrait shot button and re-wires the landscape shot
	     // and stop buttons.
	     if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {    
	    	 	isPortrait=false;
	            ToastUtils.showToast(context, "横屏");

	            shotBtn.setVisibility(View.GONE);   
				shot_land = (Button) findViewById(R.id.shot_land);
				final ImageView stop_land= (ImageView) findViewById(R.id.stop_land);
				shot_land.setVisibility(View.VISIBLE);
				shot_land.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Locks landscape for the take, just as the portrait shot button locks
						// portrait.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						startRecording();
						shot_land.setVisibility(View.GONE);
						stop_land.setVisibility(View.VISIBLE);
					}
				});
				
				stop_land.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						stopRecording();
					}
				});
	        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {    
	        	isPortrait=true;
	            ToastUtils.showToast(context, "竖屏");
	            shotBtn.setVisibility(View.VISIBLE);
	            shot_land.setVisibility(View.GONE);
	        }
	     
	   
	     try {
			// Reopens the camera after every orientation change, on the same side, so the preview
			// follows the new orientation.
			mRecorder.updateCamera(surfaceView,mRecorder.isAfter);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	 }  
}
