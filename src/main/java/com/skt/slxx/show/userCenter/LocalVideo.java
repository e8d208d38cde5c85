/*
 * Shows the locally stored videos as a grid of thumbnails with checkboxes that allow one pick at a
 * time. When Finish is pressed, the picked video is assigned to every contact passed in the
 * "set_Linkmens_voice" extra, a selectFinish broadcast goes out and the screen closes. Each
 * adapter call re-reads the list from MyAppData's mgr, and checkedPosition is an index into that
 * same list. Tapping a thumbnail opens the effect preview for that video.
 */
package com.skt.slxx.show.userCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.tools.MyGridView;

import java.util.List;

public class LocalVideo extends Activity {

	private MyGridView pull_refresh_grid;
	private ItemAdapter mAdapter;
	/**
	 * Index in the local video list of the ticked video, or -1 when none is ticked.
	 */
	public int checkedPosition = -1;
	private TextView finish;
	private Context context;
	/**
	 * Checkboxes are made visible only when the "isShowCheckBox" extra is true.
	 */
	private Boolean isShowCheckBox = false;
	private List<Linkmen> set_voice_linkmen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.localvideo);
		context = this;
		Intent intent = getIntent();
		isShowCheckBox = intent.getBooleanExtra("isShowCheckBox", false);
		// Contacts that will receive the picked video. Finish walks this list, so the extra has to
		// be present.
		set_voice_linkmen = (List<Linkmen>) intent.getSerializableExtra("set_Linkmens_voice");
		finish = (TextView) findViewById(R.id.finish);
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing checked (a video checked, then unchecked): there is no video to set.
				if (checkedPosition == -1) {
					return;
				}
				for (int i = 0; i < set_voice_linkmen.size(); i++) {
					// Every passed contact gets the same video, the one at index checkedPosition in the
					// local list.
					MyAppData.getInst().addSetFriendRingList(MyAppData.getInst().mgr.queryLocalList().get(checkedPosition).id,set_voice_linkmen.get(i).mContactsNumber);
					// Called once per contact, each time with the same picked video and false.
					MyAppData.getInst().setCurHttpVideoInfoToDefault(false, MyAppData.getInst().mgr.queryLocalList().get(checkedPosition));
					
				}
				finish();
				Intent intent = new Intent();
				intent.setAction("com.zc.setFriendVideo.selectFinish");
				MainActivity.context.sendBroadcast(intent);
				
			}
		});
		pull_refresh_grid = (MyGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new ItemAdapter();
		pull_refresh_grid.setAdapter(mAdapter);

	}

	class ItemAdapter extends BaseAdapter {
		

		public ItemAdapter() {
		}

		public int getCount() {
			// The count is re-queried on every call, so it follows the current local list.
			return MyAppData.getInst().mgr.queryLocalList().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// 自定义视图
			ViewHolder holder = null;
			if (view == null) {
				view = ((Activity) LocalVideo.this.context).getLayoutInflater().inflate(R.layout.item_girdview_image, arg2, false);
				holder = new ViewHolder();
				holder.image1 = (ImageView) view.findViewById(R.id.img);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				if (isShowCheckBox){
					holder.checkBox.setVisibility(View.VISIBLE);
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 选中的视频按勾选框的 id 找：id 就是它在列表里的位置
			holder.checkBox.setId(position);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					finish.setVisibility(View.VISIBLE);
					// 单选：选中新的时取消上一个
					if (isChecked){
						if (checkedPosition!=-1){
							// Finds the previous checkbox through its id, which equals its
							// position. Unticking it fires that box's listener, which sets
							// checkedPosition to -1 before the line below overwrites it with the
							// new position. When no visible view has that id, only the index is
							// replaced.
							CheckBox lastCB = (CheckBox)findViewById(checkedPosition);
							if (lastCB != null){
								lastCB.setChecked(false);
							}
						}
						checkedPosition=buttonView.getId();
						
					}else{
						checkedPosition = -1;
					}
				}
			});
			holder.image1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(LocalVideo.this.context, VideoEffectShowActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The tapped video reaches the preview screen through shared app data, not
					// through the intent.
					MyAppData.getInst().curVideoInfo = MyAppData.getInst().mgr.queryLocalList().get(position);
					context.startActivity(intent);
					
				}
			});
			MyAppData.getInst().imageLoader.displayImage(MyAppData.getInst().mgr.queryLocalList().get(position).imgPath,
					holder.image1, MyAppData.getInst().options, null);
			return view;
		}

		class ViewHolder {
			public ImageView image1;
			public CheckBox checkBox;
		}
	}
}
