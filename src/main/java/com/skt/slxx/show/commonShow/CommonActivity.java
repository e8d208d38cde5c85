/*
 * Hosts one of three fragments, chosen by the typeName intent extra, which also becomes the title.
 * The image view at R.id.img closes the activity. Usage is reported to the Umeng MobclickAgent on
 * every resume and pause.
 */
package com.skt.slxx.show.commonShow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.slxx.R;
import com.skt.slxx.show.userCenter.AboutFragment;
import com.skt.slxx.show.userCenter.FeedbackFragment;
import com.skt.slxx.show.userCenter.SetFragment;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class CommonActivity extends FragmentActivity
{
	/**
	 * The typeName extra is matched against these strings, so callers must pass exactly one of
	 * them.
	 */
	public final static String CA_FEEDBACK = "意见反馈";
	public final static String CA_ABOUT = "关于";
	public final static String CA_SET = "设置";
	private FragmentManager mFragMgr;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_show);

		ImageView imageView = (ImageView) findViewById(R.id.img);
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		String typeNameValue = getIntent().getStringExtra("typeName");
		TextView typeName = (TextView) findViewById(R.id.title);
		typeName.setText(typeNameValue);

		mFragMgr = getSupportFragmentManager();

		showFragments(typeNameValue, false);

	}

	/**
	 * tag must not be null, because equals is called on it; a value matching none of the constants
	 * leaves fragment null.
	 */
	private void showFragments(String tag, boolean needback)
	{
		FragmentTransaction trans = mFragMgr.beginTransaction();
		Fragment fragment = null;
		if (tag.equals(CA_ABOUT))
			fragment = new AboutFragment();
		else if (tag.equals(CA_SET))
		{
			fragment = new SetFragment();
		}
		else if (tag.equals(CA_FEEDBACK))
		{
			fragment = new FeedbackFragment();
		}
		// With needback the fragment is stacked over the container's current one and Back pops it.
		// Otherwise it replaces the container content, which is the path onCreate takes.
		if (needback) {
			trans.add(R.id.door_root_content_ll, fragment, tag);
			trans.addToBackStack(tag);
		} else {
			trans.replace(R.id.door_root_content_ll, fragment, tag);
		}
		trans.commit();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
