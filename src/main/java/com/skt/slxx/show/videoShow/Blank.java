/*
 * Shows the blank layout, and when bothEmpty is true swaps in the upload-finished icon and the DIY
 * name and introduction strings.
 */
package com.skt.slxx.show.videoShow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.slxx.R;

public class Blank extends VideoFragment {
	/**
	 * Read only in onCreateView, so it must be set before the view is created; changing it later
	 * does not touch a view that is already built.
	 */
	public boolean bothEmpty = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blank, container, false);
		if (bothEmpty) {
			ImageView relative_icon = (ImageView) view.findViewById(R.id.relative_icon);
			TextView name = (TextView) view.findViewById(R.id.relative_text_name);
			TextView introduce = (TextView) view.findViewById(R.id.relative_text_introduce);
			relative_icon.setImageResource(R.drawable.upload_finish);
			name.setText(getResources().getString(R.string.VT_DIY_name));
			introduce.setText(getResources().getString(R.string.VT_DIY_introduce));
		}
		return view;
	}
	
}
