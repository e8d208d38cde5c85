/*
 * Owns one Camera and one MediaRecorder for camera preview and recording. updateCamera opens a
 * camera by facing and starts preview. startRecording makes a timestamped mp4 in the draft
 * directory, unlocks the camera and hands it to MediaRecorder. stopRecording stops and frees the
 * recorder and locks the camera again for preview; release frees both. isRecording blocks camera
 * switches and double starts.
 */
package com.skt.slxx.tools;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import com.skt.slxx.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 摄像：android.hardware.Camera 预览 + MediaRecorder 录制，录到草稿目录
 */
@SuppressWarnings("deprecation")
public class MovieRecorder {

	/** 正在录制（或最后一次录制）的文件路径 */
	public String lastFileName;
	/** 当前是否为后置摄像头 */
	public boolean isAfter = true;

	private Camera camera;
	private MediaRecorder mediaRecorder;
	private boolean isRecording;

	/**
	 * 切换到后置（after=true）或前置摄像头并在 surfaceView 上预览
	 */
	public void updateCamera(SurfaceView surfaceView, boolean after) throws IOException {
		// A camera switch during recording is ignored without an error.
		if (isRecording)
			return;
		// The old camera is freed first, because a camera already in use cannot be opened again.
		releaseCamera();
		isAfter = after;
		camera = openCamera(after);
		if (camera == null)
			throw new IOException("no camera");
		// Turns the preview by 90 degrees for portrait display.
		camera.setDisplayOrientation(90);
		if (surfaceView != null)
			camera.setPreviewDisplay(surfaceView.getHolder());
		camera.startPreview();
	}

	private Camera openCamera(boolean after) {
		int want = after ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first camera whose facing matches is opened.
		int count = Camera.getNumberOfCameras();
		try {
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == want)
					return Camera.open(i);
			}
			// 没有指定朝向的摄像头时用默认的
			return count > 0 ? Camera.open(0) : Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 开始录制，文件为草稿目录下以时间命名的 mp4
	 */
	public void startRecording(SurfaceView surfaceView) throws IOException {
		if (isRecording)
			return;
		File dir = new File(Constants.DIY_DRAFT_ABSOLUTE_PATH);
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		File file = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		file.createNewFile();
		// Set before recording starts, so it names the new file even when start fails.
		lastFileName = file.getAbsolutePath();

		if (camera == null)
			updateCamera(surfaceView, isAfter);
		mediaRecorder = new MediaRecorder();
		try {
			// The camera must be unlocked before setCamera; the setters after it follow the order
			// MediaRecorder needs: sources, format, encoders, settings, output, prepare, start.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoFrameRate(30);
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			// Back camera 90 degrees, front camera 270, to match the 90-degree preview.
			mediaRecorder.setOrientationHint(isAfter ? 90 : 270);
			mediaRecorder.setOutputFile(lastFileName);
			if (surfaceView != null)
				mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			isRecording = true;
		} catch (RuntimeException e) {
			releaseRecorder();
			throw new IOException(e);
		}
	}

	/** 停止录制，文件保留在 lastFileName */
	public void stopRecording() {
		if (mediaRecorder != null && isRecording) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间过短时 stop 会抛异常
				e.printStackTrace();
			}
		}
		// Cleared even if stop threw.
		isRecording = false;
		releaseRecorder();
		if (camera != null) {
			try {
				// Gives the camera back to the app after the recorder used it.
				camera.lock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** 释放录制器与摄像头 */
	public void release() {
		if (isRecording)
			stopRecording();
		releaseRecorder();
		releaseCamera();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			// reset comes before release.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Preview is stopped before the camera is freed.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
