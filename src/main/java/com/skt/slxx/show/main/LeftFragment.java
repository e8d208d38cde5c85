/*
 * Builds the side menu, where each row opens a screen: downloads, local and DIY videos, drafts,
 * about, or feedback. The phone-number line leads to Money when a number is bound, or to a bind
 * dialog when it is not. A number counts as bound when it is non-null, is not the text "null" and
 * is not empty; the same test appears in findViews, onResume and the number/arrow click.
 * updateData and showDownloadIcon use fields that findViews sets, so they rely on the view having
 * been created.
 */
package com.skt.slxx.show.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.commonShow.CommonActivity;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.tools.MyRevealLayout;

public class LeftFragment extends  Fragment implements View.OnClickListener{
	
	private MyRevealLayout download,myvideo,localvideo,draft,about,feedback;
	private TextView number;
	private ImageView download_icon,vip_left;
	private ImageView enter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root gets no layout params from container.
		View view=inflater.inflate(R.layout.layout_menu,null);
			
		findViews(view);
		return view;
	}
	
	
	/**
	 * Only a bound number is written here; the unbound placeholder is left to onResume, which runs
	 * after the view is created.
	 */
	public void findViews(View view) {
		
		download = (MyRevealLayout) view.findViewById(R.id.downloadRL);
		myvideo = (MyRevealLayout) view.findViewById(R.id.myvideoRL);
		localvideo = (MyRevealLayout) view.findViewById(R.id.localvideoRL);
		draft = (MyRevealLayout) view.findViewById(R.id.draftRL);
		about = (MyRevealLayout) view.findViewById(R.id.aboutRL);
		feedback = (MyRevealLayout) view.findViewById(R.id.feedbackRL);
		number = (TextView)view.findViewById(R.id.tellphonenumber);
		download_icon = (ImageView)view.findViewById(R.id.download_icon);
		vip_left = (ImageView)view.findViewById(R.id.vip_left);
		enter = (ImageView)view.findViewById(R.id.enter);
		if (MyAppData.getInst().user.phoneNum != null
				&& !MyAppData.getInst().user.phoneNum.equals("null")
				&& !MyAppData.getInst().user.phoneNum.equals("")) {
			number.setText(MyAppData.getInst().user.phoneNum);
	
			// A vertical white-to-black shader that spans 0 to the text size in pixels, for
			// example 0 to 40 for 40 px text; CLAMP keeps pure black below that height.
			LinearGradient mLinearGradient = new LinearGradient(0, 0, 0,
					number.getPaint().getTextSize(), Color.WHITE, Color.BLACK,
					Shader.TileMode.CLAMP);
			number.getPaint().setShader(mLinearGradient);
		}
		
		download.setOnClickListener(this);
		myvideo.setOnClickListener(this);
		localvideo.setOnClickListener(this);
		about.setOnClickListener(this);
		draft.setOnClickListener(this);
		feedback.setOnClickListener(this);
		number.setOnClickListener(this);
		enter.setOnClickListener(this);
		
	}
	
	/**
	 * Called once a number has been bound: it writes the number without the bound check, shows
	 * vip_left again and reapplies the same gradient as findViews.
	 */
	public void updateData(){
		number.setText(MyAppData.getInst().user.phoneNum);
		vip_left.setVisibility(View.VISIBLE);
		
		LinearGradient mLinearGradient = new LinearGradient(0, 0, 0,
				number.getPaint().getTextSize(), Color.WHITE, Color.BLACK,
				Shader.TileMode.CLAMP);
		number.getPaint().setShader(mLinearGradient);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Rechecked on every resume so that a number bound or cleared elsewhere shows when the
		// menu returns; the bound branch leaves vip_left's visibility as it was.
		if (MyAppData.getInst().user.phoneNum != null && !MyAppData.getInst().user.phoneNum.equals("null")
				&& !MyAppData.getInst().user.phoneNum.equals("")) {
			
			number.setText(MyAppData.getInst().user.phoneNum);
		} else {
			// Unbound: show the placeholder text and hide the VIP icon; updateData shows it again
			// once a number is bound.
			number.setText("未绑定手机号码");
			vip_left.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {						
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {						
		super.onDestroy();
	}
	
	/**
	 * Nothing in this class hides the icon again once it is shown.
	 */
	public void showDownloadIcon(){
		download_icon.setVisibility(View.VISIBLE);
	}

	/**
	 * Every action runs on a Handler of the current thread 300 ms after the tap, so getActivity()
	 * is read at that later moment, and nothing runs once the fragment has left its activity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.downloadRL:
			// The Handler binds to the calling thread, which for a click listener is the UI
			// thread, so the delayed run also happens there.
			new Handler().postDelayed(new Runnable(){

		        public void run() {
		        	if (getActivity() == null) return;
		        	getActivity().startActivity(new Intent(getActivity(), DownloadActivity.class));
		        }

		     }, 300);			
			break;
		case R.id.myvideoRL:
			new Handler().postDelayed(new Runnable(){

		        public void run() {
		        	if (getActivity() == null) return;
		           Intent intent = new Intent(getActivity(), LocalAndDiy.class);
		           getActivity().startActivity(intent);
		        }

		     }, 300);
			break;
		case R.id.draftRL:
			new Handler().postDelayed(new Runnable(){

		        public void run() {
		        	if (getActivity() == null) return;
		        	Intent intent = new Intent(getActivity(), CommonVideoActivityHasRecommend.class);
					intent.putExtra("pageIndex", 8);
					getActivity().startActivity(intent);
		        }

		     }, 300);		
			break;
		case R.id.aboutRL:
			new Handler().postDelayed(new Runnable(){

		        public void run() {
		        	if (getActivity() == null) return;
		        	Intent about = new Intent(getActivity(),CommonActivity.class);
					// About and feedback both open CommonActivity; only the typeName extra
					// differs.
					about.putExtra("typeName", "关于");
					getActivity().startActivity(about);
		        }

		     }, 300);	
			
			break;
		case R.id.feedbackRL:
			new Handler().postDelayed(new Runnable(){

		        public void run() {
		        	if (getActivity() == null) return;
		        	Intent feedback = new Intent(getActivity(),CommonActivity.class);
					feedback.putExtra("typeName", "意见反馈");
					getActivity().startActivity(feedback);
		        }

		     }, 300);	
			break;
			
		// Tapping the number or the arrow does the same thing: bound users go to Money, others get
		// the bind dialog (NewRegisterDialog).
		case R.id.tellphonenumber:
		case R.id.enter:
			
			new Handler().postDelayed(new Runnable(){

		        public void run() {
		        	if (getActivity() == null) return;
	        		// Checked when the delayed action runs, not at the tap, so a number bound
	        		// during the 300 ms delay already leads to Money.
	        		if (MyAppData.getInst().user.phoneNum != null && !MyAppData.getInst().user.phoneNum.equals("null")
	        				&& !MyAppData.getInst().user.phoneNum.equals("")) {
	        			Intent money = new Intent(getActivity(),Money.class);
	        			getActivity().startActivity(money);
	        		}
	        		else{
	        			NewRegisterDialog bindPhoneDialog = new NewRegisterDialog(getActivity());
						bindPhoneDialog.show();
	        		}
		        }
		     }, 300);	
			break;	
		}	
	}
}
