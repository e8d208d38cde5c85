/*
 * Lists the current user's linkmensCard contacts, one row each with a contact number and a video
 * id. Tapping either value opens a dialog for a new value. On confirm, the row posts an
 * updateType=linkmenCard form to the server through NetworkManager.getData, then writes the new
 * value into both the row and the list entry. The list is the user's own object, so these edits
 * change the shared user data directly.
 */
package com.skt.slxx.show.userCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.object.Linkmen;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LinkmenCardActivity extends FragmentActivity {

	protected Context context;
	private ListView linkmenLV; 
	/**
	 * The empty list is replaced in initView before the adapter is created, so the adapter always
	 * reads the user's list.
	 */
	public List<Linkmen> linkmenList = new ArrayList<Linkmen>();    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkmen);
		
		context = this;
		
		initView();
		
		addListener();
	}

	private void initView() {
		// Assigns a reference, not a copy: the edits in the dialogs below write into the list held
		// by MyAppData's user.
		linkmenList = MyAppData.getInst().user.linkmensCard;
		
		linkmenLV = (ListView)findViewById(R.id.linkmenLV);
		linkmenLV.setAdapter(new ItemAdapter());
	}
	
	private void addListener() {
	}
	
	/**
	 * Each list entry is one row. getItem returns the position itself rather than the Linkmen.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return linkmenList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Standard holder reuse: the three child views are looked up once per inflated row and
			// stored in the view's tag for later binds.
			if (convertView == null) {
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.item_list_linkmen, parent, false);

				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.phoneNum = (TextView) view.findViewById(R.id.phoneNum);
				holder.videoName = (Button) view.findViewById(R.id.videoName);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.name.setText(""); // 暂时不设置
			// Read when the row is bound, for the shown text. The dialogs read the row's number when
			// confirmed, as an edit changes it before the row is bound again.
			final String myPhoneNum = linkmenList.get(position).mContactsNumber;
			holder.phoneNum.setText(myPhoneNum);
			
			// A final copy lets the anonymous listeners capture the holder. The listeners are set
			// again on every bind, so a recycled row drops the previous position's handlers.
			final ViewHolder holder1 = holder;
			holder.phoneNum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final EditText editText = new EditText(context);
					new AlertDialog.Builder(context).setTitle("请输入")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(editText)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// No format check is made on the number, so whatever
											// is typed, once trimmed, is sent and stored.
											String newPhoneNum = editText
													.getText().toString().trim();
											// Only the contact numbers go through Uri.encode; the
											// user's own number is appended as is. Example: the
											// user is A, the old number is "138 0" and the new one
											// is "139". The params become
											// myPhoneNum=A&updateType=linkmenCard&oldLinkmenInfo=138%200&newLinkmenInfo=139.
											String params = "myPhoneNum="
													+ MyAppData.getInst().user.phoneNum
													+ "&updateType=linkmenCard"
													+ "&oldLinkmenInfo="
													+ Uri.encode(linkmenList.get(position).mContactsNumber)
													+ "&newLinkmenInfo="
													+ Uri.encode(newPhoneNum);
											NetworkManager
													.getData(
															1,
															"http://203.0.113.10/dong/updateUserInfo.php",
															params);

											// The row and the list entry are updated right after
											// the request call, and getData's return value is not
											// read.
											holder1.phoneNum.setText(newPhoneNum);
											linkmenList.get(position).mContactsNumber = newPhoneNum;
										}
									}).setNegativeButton("取消", null).show();
				}
			});
				
			// The empty-string concatenation turns the numeric videoId into text for the button.
			holder.videoName.setText(""+linkmenList.get(position).videoId); 
			holder.videoName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText editText = new EditText(context);
						new AlertDialog.Builder(context).setTitle("请输入")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setView(editText)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String newVideoId = editText
														.getText().toString().trim();
												// Not a video id (e.g. empty): nothing is sent or changed.
												if (!newVideoId.matches("\\d{1,9}")) {
													return;
												}
												// The number part is the same in old and new; only
												// the id after the comma changes. Example: number
												// 138, old id 7, typed "42" gives
												// oldLinkmenInfo=138,7 and newLinkmenInfo=138,42.
												String params = "myPhoneNum="
														+ MyAppData.getInst().user.phoneNum
														+ "&updateType=linkmenCard"
														+ "&oldLinkmenInfo="
														+ Uri.encode(linkmenList.get(position).mContactsNumber)
														+ ","
														+ linkmenList.get(position).videoId
														+ "&newLinkmenInfo="
														+ Uri.encode(linkmenList.get(position).mContactsNumber)
														+ ","
														+ newVideoId;
												NetworkManager
														.getData(
																1,
																"http://203.0.113.10/dong/updateUserInfo.php",
																params);

												holder1.videoName.setText(newVideoId); 
												// At most nine digits means the largest value is
												// 999,999,999. That is below Integer.MAX_VALUE
												// (2,147,483,647), so this parse cannot overflow.
												linkmenList.get(position).videoId = Integer.valueOf(newVideoId);
											}
										}).setNegativeButton("取消", null).show();
					}
				});

			return view;
		}

		/**
		 * Caches the row's name, number and video-id views and travels in the row view's tag.
		 */
		private class ViewHolder {
			public TextView name;
			public TextView phoneNum;
			public Button videoName;
		}
	}
}
