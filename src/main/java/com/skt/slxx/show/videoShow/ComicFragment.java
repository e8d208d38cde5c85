/*
 * Inflates a holder layout and, on each view creation, puts a child VideoFragment of type 2 with
 * no category into its door_root_content_ll container through the child fragment manager, keeping
 * that child in videoFragment.
 */
package com.skt.slxx.show.videoShow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.slxx.R;

public class ComicFragment extends Fragment {
	private FragmentManager mFragMgr;
	public VideoFragment videoFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ac_image_girdview, container, false);
		mFragMgr = getChildFragmentManager();
		showFragments("11", false, 2, null);
		return view;
	}

	// 是否添加到堆栈  
	private void showFragments(String tag, boolean needback, int type, String category) {
		FragmentTransaction trans = mFragMgr.beginTransaction();
		videoFragment = VideoFragment.newInstance(type, category);
		// needback true stacks the child on top and lets back undo it; false replaces whatever is
		// in the container, so repeated view creation leaves one child under tag "11".
		if (needback) {
			trans.add(R.id.door_root_content_ll, videoFragment, tag);
			trans.addToBackStack(tag);
		} else {
			trans.replace(R.id.door_root_content_ll, videoFragment, tag);
		}
		trans.commit();
	}

}
