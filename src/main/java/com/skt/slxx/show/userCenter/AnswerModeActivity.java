/*
 * Shows a grid of six answer-mode pictures and lets a tap pick how incoming calls are answered.
 * The grid's adapter draws each tile from PIC_RES_IDS by position. A tap passes that position to
 * chooseAnswerMode, which writes the static CallUIFactory.cur_UiAnswerMode field. That field lives
 * outside this activity, so the choice outlives the screen.
 */
package com.skt.slxx.show.userCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galleno.phoneshow.widget.CallUIFactory;
import com.skt.slxx.R;

@SuppressLint("NewApi")
public class AnswerModeActivity extends FragmentActivity {
	/**
	 * Grid position n shows PIC_RES_IDS[n], and chooseAnswerMode switches on that same index, so
	 * reordering the array changes which tile sets which mode.
	 */
	private static final int[] PIC_RES_IDS = {
			R.drawable.fangshi01,
			R.drawable.fangshi02,
			R.drawable.fangshi03, 
			R.drawable.fangshi04, 
			R.drawable.fangshi05,
			R.drawable.fangshi06 };
	
	private GridView gridView;
	private ImageAdapter mAdapter;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_mode);
		
		// The adapter casts this back to Activity to get a layout inflater, so it must be set
		// before the grid is first drawn.
		context = this;
		
		gridView = (GridView) findViewById(R.id.answerModeGrid);
		mAdapter = new ImageAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseAnswerMode(position);
			}
		});
		
	}

	/**
	 * Only tiles 3 and 5 do anything. Tapping position 3 toasts and sets CALL_UP_ANSWER, and
	 * position 5 sets CALL_LR_SLIDE. Positions 0, 1, 2 and 4 match no case, so they show no toast
	 * and leave the current mode as it was.
	 */
	protected void chooseAnswerMode(int position) {
		switch (position) {
		case 3:
			Toast.makeText(context, "您选择了上滑接听", Toast.LENGTH_SHORT).show();
			CallUIFactory.cur_UiAnswerMode = CallUIFactory.UIType.CALL_UP_ANSWER;
			break;

		case 5:
			Toast.makeText(context, "您选择了滑动接听", Toast.LENGTH_SHORT).show();
			CallUIFactory.cur_UiAnswerMode = CallUIFactory.UIType.CALL_LR_SLIDE;
			break;
		}
	}

	/**
	 * Feeds the grid one tile per entry of PIC_RES_IDS. getItem returns null, so callers must work
	 * from the position or id, which are equal here.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PIC_RES_IDS.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates only when the grid offers no recycled view; otherwise the old tile is
			// reused and only its image is replaced.
			if (view == null) {
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.item_grid_image_am, parent, false);
			}
			// Set on every bind: a recycled tile shows another position's picture.
			ImageView imageView = (ImageView) view
					.findViewById(R.id.image);
			imageView.setImageResource(PIC_RES_IDS[position]);
			return view;
		}
	}
}
