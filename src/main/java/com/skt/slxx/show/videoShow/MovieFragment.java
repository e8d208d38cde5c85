/*
 * Inflates the shared grid layout as this VideoFragment's view and adds no content or listeners of
 * its own.
 */
package com.skt.slxx.show.videoShow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.slxx.R;

public class MovieFragment extends VideoFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ac_image_girdview, container, false);
		return view;
	}
	
	private void initview(View view){
	}

}
