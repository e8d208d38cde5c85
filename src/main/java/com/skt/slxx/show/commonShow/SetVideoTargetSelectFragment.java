/*
 * A fragment overlay that offers two ways to use a chosen video as a ring. The default button
 * calls setRingVideo on the list fragment with a null second argument. The friend button opens
 * LinkmensRingActivity with the item index and video id. init_data must supply the list fragment,
 * the indices and a shared MyBoolean before the view is created. Every path ends in remove(), and
 * onDestroy clears the shared flag unless the friend path was taken.
 */
package com.skt.slxx.show.commonShow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.skt.slxx.R;
import com.skt.slxx.object.MyBoolean;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;
import com.skt.slxx.show.videoShow.VideoFragmentList;

@SuppressLint("NewApi")
public class SetVideoTargetSelectFragment extends Fragment {

	protected Context context;
	private FragmentManager mFragMgr;
	private VideoFragmentList videoFragment;
	private int itemIndex, videoId;
	private boolean isSetFriendVideo;
	private Button defaultBtn, friendBtn;

	private MyBoolean itemSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_video_target_select,
				container, false);

		context = getActivity();
		// Fetched before the null check below, because remove() commits through this manager.
		mFragMgr = getActivity().getSupportFragmentManager();
		// restored after the activity was recreated: init_data was not called, so there is nothing to set
		if (itemSelected == null) {
			remove();
		}

		defaultBtn = (Button) view.findViewById(R.id.defaultRing);
		friendBtn = (Button) view.findViewById(R.id.friendRing);

		// A tap on the root view outside the two buttons dismisses the fragment without choosing
		// anything.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remove();
			}
		});

		friendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before remove() so that the onDestroy that follows skips resetting
				// itemSelected while the contacts screen handles the choice.
				isSetFriendVideo = true;

				Intent intent = new Intent(context, LinkmensRingActivity.class);
				intent.putExtra(LinkmensRingActivity.TYPE_BY_SET,
						LinkmensRingActivity.SET_VIDEO_TO_LINKMEN);
				intent.putExtra(VideoFragmentList.SHOW_VIDEO_LIST_ITEM_INDEX,
						itemIndex);
				intent.putExtra(VideoFragmentList.SHOW_VIDEO_LIST_SELECT_VIDEOID,
						videoId);
				context.startActivity(intent);
				remove();
			}
		});

		defaultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoFragment.setRingVideo(itemIndex, null);
				remove();
			}
		});

		return view;
	}

	/**
	 * Must be called before the fragment is shown, since the default button uses videoFragment and
	 * onDestroy writes to itemSelected; a copy restored without it removes itself.
	 */
	public void init_data(VideoFragmentList videoFragment, int index,
			int videoId, MyBoolean itemSelected) {
		this.videoFragment = videoFragment;
		this.itemIndex = index;
		this.videoId = videoId;
		this.itemSelected = itemSelected;
	}

	/**
	 * commit() only schedules the removal, so onDestroy, and with it the flag reset, runs later
	 * when the transaction executes.
	 */
	protected void remove() {
		FragmentTransaction trans = mFragMgr.beginTransaction();
		trans.remove(this);
		trans.commit();
	}

	@Override
	public void onDestroy() {
		// itemSelected stays null for a copy restored without init_data, hence the null check.
		if (!isSetFriendVideo && itemSelected != null){
			itemSelected.bool = false;
		}
		super.onDestroy();
	}
}
