/*
 * Shows a delete-confirmation overlay for one video in a VideoFragment list and carries out the
 * deletion. The caller must call init_data before the user can tap confirm, because deleteVideo
 * reads the list owner, type and index set there. Tapping the background, cancel or confirm each
 * ends by removing the fragment through the activity's support fragment manager, and only confirm
 * deletes first. LOCAL items are removed from disk, the local store and the list at once, while
 * DIY items are only reported to the server with the activity passed in as the callback target.
 */
package com.skt.slxx.show.commonShow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.tools.Tool;

import java.io.File;

public class DeleteFragment extends Fragment {
	/**
	 * Values for type: LOCAL deletes the downloaded files and the stored record on the device, and
	 * DIY asks the server to delete.
	 */
	public static final int LOCAL = 0;
	public static final int DIY = 1;

	private View delete_bgFL, confirm, canel;

	private VideoFragment videoFragment;
	private int type;
	private int itemId;
	private FragmentManager mFragMgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.delete_video, container, false);
		// Kept so that remove() can detach this fragment from the hosting activity's manager.
		mFragMgr = getActivity().getSupportFragmentManager();

		init_view(view);
		addListener();

		return view;
	}

	/**
	 * Must run before confirm is tapped; itemId is an index into videoFragment.videoList, not a
	 * video id.
	 */
	public void init_data(VideoFragment videoFragment, int type, int itemId) {
		this.videoFragment = videoFragment;
		this.type = type;
		this.itemId = itemId;
	}

	private void init_view(View view) {
		delete_bgFL = view.findViewById(R.id.delete_bgFL);
		confirm = view.findViewById(R.id.confirmTV);
		canel = view.findViewById(R.id.canelTV);
	}

	private void addListener() {
		delete_bgFL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteVideo();
				remove();
			}

		});

		canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});
	}

	protected void deleteVideo() {
		switch (type) {
		case LOCAL:
			// The item is read before its list entry is removed below, since after removal the
			// same index points at the next item.
			VideoInfo videoInfo = videoFragment.videoList.get(itemId);

			// Only the file name is taken from the stored path and looked up under the download
			// folder, so a/b/clip.mp4 is looked for as clip.mp4 there; a null result means there
			// is nothing to delete.
			String localPath = Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.videoPath),
					Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, "");
			if (localPath != null) {
				File file = new File(localPath);
				if (file.exists()) {
					file.delete();
				}
			}

			String localPicPath = Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.imgPath),
					Constants.DOWNLOAD_APP_SHOW_PIC_ABSOLUTE_PATH, "");
			if (localPicPath != null) {
				File file = new File(localPicPath);
				if (file.exists()) {
					file.delete();
				}
			}

			MyAppData.getInst().mgr.deleteLocalVideoInfo(videoInfo.id);
			videoFragment.videoList.remove(itemId);
			videoFragment.updateVideoListShow();
			break;

		case DIY:
			// extendStr echoes the list index back so the response handler can tell which item was
			// deleted; the list itself is not changed here.
			String params = "userId=" + MyAppData.getInst().user.id + "&videoId="
					+ videoFragment.videoList.get(itemId).id + "&extendStr=" + itemId;
			NetworkManager.getData((CommonVideoActivity) getActivity(), 2, "http://203.0.113.10/dong/deleteVideo.php",
					params, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by all three click handlers, so every tap on the overlay closes it.
	 */
	protected void remove() {
		FragmentTransaction trans = mFragMgr.beginTransaction();
		trans.remove(this);
		trans.commit();
	}

}
