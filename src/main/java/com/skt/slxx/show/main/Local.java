/*
 * Lists the video files found under external storage in a grid and uploads the one that is tapped.
 * onCreate starts MyThreed, which walks the storage tree on a background thread and fills list.
 * Then, on the UI thread, it hides the progress view, shows the content layout and attaches an
 * ItemAdapter over that same list. Tapping a cell extracts a picture from the video, zips the
 * video and the picture, and uploads the zip. Either upload outcome opens ResultLocal with a
 * boolean result extra.
 */
package com.skt.slxx.show.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skt.slxx.Constants;
import com.skt.slxx.R;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.tools.Tool;
import com.skt.slxx.tools.UploadAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class Local extends Activity {
	static Context context;
	private ItemAdapter adapter;
	// list存放所有item
	private List<VideoInfo> list = new ArrayList<VideoInfo>();
	private List<Integer> listItemID = new ArrayList<Integer>();
	private List<VideoInfo> list2 = new ArrayList<VideoInfo>();
	private PullToRefreshGridView gv;
	private RelativeLayout progressbarview;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit_video);
		context = this;
		initView();

		MyThreed myThreed = new MyThreed();
		myThreed.start();
		// gv is assigned after the thread starts, but the runnable that reads it is posted with
		// runOnUiThread. Since onCreate itself runs on the UI thread, that runnable cannot run
		// before onCreate returns.
		gv = (PullToRefreshGridView) this.findViewById(R.id.pull_refresh_grid);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The click handler indexes the same list the adapter shows, so position maps
				// straight to the tapped video; imgPath holds the video file's own path.
				final VideoInfo vi = list.get(position);
				String videoFileNamePath = vi.imgPath;

				String picFileNamePath = Tool.extractPngFromVideo(
						Constants.DIY_DRAFT_APP_SHOW_PIC_ABSOLUTE_PATH,
						videoFileNamePath);
				String[] files = { videoFileNamePath, picFileNamePath };
				// The zip is named after the video's file name with .zip appended, inside the
				// draft directory.
				String zipFile = Constants.DIY_DRAFT_ABSOLUTE_PATH
						+ Tool.getFileNameFromPath(videoFileNamePath) + ".zip";
				// A result of 0 goes on to upload, 1 shows the 20 MB limit message, and any other
				// value shows the generic failure message.
				int result = Tool.zipAndCheckMaxSize(files, zipFile, 20);
				if (result == 0) {
					UploadAsyncTask task = new UploadAsyncTask(
							context, UploadAsyncTask.TYPE_UPLOAD, new UpLoadVideoPathInterence() {

								@Override
								public void onSuccess(String videopath) {
									skipActivity(true);
								}

								@Override
								public void onFail(String videopath) {
									skipActivity(false);
								}
							});
					// The arguments after the URL are the zip path, the video path, the picture
					// path and the bare file name.
					task.execute("http://203.0.113.10/dong/upload.php", zipFile,
							videoFileNamePath, picFileNamePath,
							Tool.getFileNameFromPath(videoFileNamePath));
				} else if (result == 1) {
					Toast.makeText(context, "文件请控制在20M内", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "设置上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Local.this.finish();
			}
		});
		progressbarview = (RelativeLayout) findViewById(R.id.progressbarview);
		progressbarview.setVisibility(View.VISIBLE);

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
	}

	private void skipActivity(boolean result) {
		Intent intent = new Intent(Local.this, ResultLocal.class);
		intent.putExtra("result", result);
		startActivity(intent);
	}

	/**
	 * 获取手机sdcard下的所有视频
	 * 
	 * @param list
	 * @param file
	 */
	private void getVideoFile(final List<VideoInfo> list, File file) {
		// listFiles is used only for the filter's side effects: the filter adds matches to list
		// and recurses into subfolders, and the returned array is ignored.
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String tmp = file.getName();// 文件名称
				// The extension is taken from the first dot, so "clip.MP4" gives ".MP4", which
				// matches because the comparison ignores case.
				int point = tmp.indexOf('.');// 获取点号的位置
				if (point != -1 && !file.isDirectory()) {
					tmp = tmp.substring(point);
					if (tmp.equalsIgnoreCase(".mp4")
							|| tmp.equalsIgnoreCase(".3gp")
							|| tmp.equalsIgnoreCase(".wmv")
							|| tmp.equalsIgnoreCase(".ts")
							|| tmp.equalsIgnoreCase(".rmvb")
							|| tmp.equalsIgnoreCase(".m4v")
							|| tmp.equalsIgnoreCase(".avi")
							|| tmp.equalsIgnoreCase(".3gpp")
							|| tmp.equalsIgnoreCase(".mkv")
							|| tmp.equalsIgnoreCase(".flv")) {
						try {
							VideoInfo item = new VideoInfo();
							item.imgPath = file.getAbsolutePath();
							item.title = file.getName();
							list.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				} else if (file.isDirectory()) {
					// Recursion happens inside accept, so the whole tree below external storage is
					// walked depth first on MyThreed's thread.
					getVideoFile(list, file); // 如果是文件夹则递归
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}

	class MyThreed extends Thread {
		public void run() {
			getVideoFile(list, Environment.getExternalStorageDirectory());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressbarview.setVisibility(View.GONE);
					linearLayout.setVisibility(View.VISIBLE);
					// The adapter is built only after the scan has finished, so the list is
					// complete when the adapter first reads it.
					adapter = new ItemAdapter(list, context);
					gv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	class ItemAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this list with the activity's list, so the adapter and the
		 * click handler share one list object.
		 */
		private List<VideoInfo> list = new ArrayList<VideoInfo>();

		public ItemAdapter(List<VideoInfo> list, Context context) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.local_gird_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.image);
				holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// A 300x300 MINI_KIND thumbnail is made on the UI thread at every bind, including
			// binds of recycled rows.
			holder.imageView.setImageBitmap(Tool.getVideoThumbnail(
					list.get(position).imgPath, 300, 300,
					MediaStore.Images.Thumbnails.MINI_KIND));
			return v;
		}

		class ViewHolder {
			ImageView imageView;
			CheckBox checkbox;
		}
	}

	/**
	 * Implemented inline in the click handler, where both outcomes open ResultLocal with the
	 * matching result flag.
	 */
	public interface UpLoadVideoPathInterence {
		public void onSuccess(String videopath);

		public void onFail(String videopath);
	}
}
