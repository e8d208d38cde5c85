package com.skt.slxx.assembly.org.nsg.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skt.slxx.R;
import com.skt.slxx.assembly.org.nsg.util.PinYinKit;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.show.userCenter.LinkmensRingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin-sorted contact list with a check box per row. Checked rows put their phone number into
 * the selection list given to the constructor (shared with the screen); unchecking removes it.
 * A row shows its initial letter as a header when the letter differs from the row above.
 */
public class SortAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> selectedPhoneNum;
	private List<Linkmen> list;
	private String[] letters;
	/** LinkmensRingActivity.SET_VIDEO_TO_LINKMEN or SET_LINKMEN_TO_VIDEO */
	private final int type;

	public SortAdapter(Context context, List<Linkmen> list, int type) {
		this(context, new ArrayList<String>(), list, type);
	}

	public SortAdapter(Context context, List<String> selectedPhoneNum, List<Linkmen> list, int type) {
		this.mContext = context;
		this.selectedPhoneNum = selectedPhoneNum;
		this.type = type;
		setList(list);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<Linkmen> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private void setList(List<Linkmen> list) {
		this.list = list == null ? new ArrayList<Linkmen>() : list;
		letters = new String[this.list.size()];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = getSortLetter(this.list.get(i).getName());
		}
	}

	/**
	 * Upper-case first letter of the name's pinyin, or "#" when it is not A-Z.
	 */
	private static String getSortLetter(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		String pinyin;
		try {
			pinyin = PinYinKit.getPingYin(name);
		} catch (Exception e) {
			pinyin = name;
		}
		if (pinyin == null || pinyin.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(pinyin.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final Linkmen linkmen = list.get(position);
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_linkmen, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) view.findViewById(R.id.sort_catalog);
			holder.name = (TextView) view.findViewById(R.id.sort_name);
			holder.number = (TextView) view.findViewById(R.id.sort_number);
			holder.checkBox = (CheckBox) view.findViewById(R.id.sort_checkBox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 字母变化时显示分类标题
		if (position == 0 || !letters[position].equals(letters[position - 1])) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(letters[position]);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(linkmen.getName());
		holder.number.setText(linkmen.mContactsNumber);
		// Rows are recycled: the state comes from the selection list, not from the view.
		holder.checkBox.setChecked(selectedPhoneNum.contains(linkmen.mContactsNumber));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = !holder.checkBox.isChecked();
				holder.checkBox.setChecked(checked);
				if (checked) {
					if (!selectedPhoneNum.contains(linkmen.mContactsNumber)) {
						selectedPhoneNum.add(linkmen.mContactsNumber);
					}
				} else {
					selectedPhoneNum.remove(linkmen.mContactsNumber);
				}
				updateSaveButton();
			}
		});
		return view;
	}

	/**
	 * On the contacts screen the save button shows only while something is selected.
	 */
	private void updateSaveButton() {
		if (!(mContext instanceof LinkmensRingActivity)) {
			return;
		}
		if (type == LinkmensRingActivity.SET_VIDEO_TO_LINKMEN
				|| type == LinkmensRingActivity.SET_LINKMEN_TO_VIDEO) {
			TextView save = ((LinkmensRingActivity) mContext).save;
			if (save != null) {
				save.setVisibility(selectedPhoneNum.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}
	}

	private static class ViewHolder {
		TextView catalog;
		TextView name;
		TextView number;
		CheckBox checkBox;
	}
}
