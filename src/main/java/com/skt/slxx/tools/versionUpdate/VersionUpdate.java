/*
 * Checks a server for a newer app version on a worker thread and shows the result through a
 * Handler. checkAndUpdate() reads the local version name and starts CheckVersionTask, which
 * fetches UpdataInfo and posts a message code. handleMessage() turns each code into a toast or the
 * upgrade dialog. Accepting the dialog downloads the package on another thread and opens it for
 * installation, and a download failure is reported back through the same handler.
 */
package com.skt.slxx.tools.versionUpdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galleno.phoneshow.config.ShowPref;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;

import java.io.File;

public class VersionUpdate {

	private final String TAG = getClass().getName();
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int DOWN_ERROR = 3;
	private String localVersion;
	private Context context;
	/**
	 * When true, a matching version posts no message, and each new version is announced only once.
	 */
	public boolean isAutoUpdate;

	/* 更新Dialog的message */
	private UpdataInfo info;

	public VersionUpdate(Context context) {
		this.context = context;
	}

	public void checkAndUpdate(boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
		localVersion = Tool.getVersionName(context);
		CheckVersionTask cv = new CheckVersionTask();
		new Thread(cv).start();
	}

	/**
	 * 内部类，用于检查更新
	 */
	public class CheckVersionTask implements Runnable {

		public void run() {
			try {
				// 从服务端获取版本信息
				info = UpdateTool.getUpdataInfo("http://203.0.113.10/app/versionUpdate/version.xml");
				if (info.getVersion().equals(localVersion)) {
					Log.i(TAG, "版本号相同");
					if (!isAutoUpdate) {
						Message msg = new Message();
						msg.what = UPDATA_NONEED;
						handler.sendMessage(msg);
					}
				} else {

					// 是否提示过以检测的版本
					String localSaveNewVersion = ShowPref.getMainInstance(context).loadString("appNewVersion");
					// Prompts when this version has not been announced before, or on every manual
					// check. For example, an automatic check that finds the version already stored
					// under appNewVersion stays silent.
					if (!localSaveNewVersion.equals(info.getVersion()) || !isAutoUpdate) {
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						handler.sendMessage(msg);
						// 保存检测的新安装包版本号
						ShowPref.getMainInstance(context).putString("appNewVersion", info.getVersion());
					}

					Log.i(TAG, "版本号不相同 ");
				}
			} catch (Exception e) {
				// Any exception while fetching or comparing the version info is shown as a
				// GET_UNDATAINFO_ERROR toast, even on automatic checks.
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新提示框
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle("版本升级");
		// The check task sets info before it posts UPDATA_CLIENT, so the description is present
		// when this dialog is built.
		builer.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadApk();
			}
		});

		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 下载新版本apk并安装
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = UpdateTool.getFileFromServer(info.getUrl(), pd);
					// Waits three seconds after the file is fetched, then opens the installer and
					// closes the progress dialog.
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 安装apk
	protected void installApk(File file) {
		// Opens the file with the package-archive MIME type so the platform can hand it to its
		// installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// 处理版本信息，弹出更新对话框
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The no-argument Handler is bound to the looper of the thread that built this
			// instance, so the dialogs and toasts are created there and not on the worker threads
			// that send these codes.
			switch (msg.what) {
			case UPDATA_NONEED:
				ToastUtils.showToast(context, "当前已经是最新版本，不需要更新");
				break;
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				ToastUtils.showToast(context, "获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				// 下载apk失败
				ToastUtils.showToast(context, "下载新版本失败");

				break;
			}
		}
	};
}
