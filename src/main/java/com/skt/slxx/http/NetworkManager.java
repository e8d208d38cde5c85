/*
 * Starts a request task on the shared AsyncTask thread pool and wraps its main-thread reply step.
 * While the task's own handling runs, MyAppData knows which url and params the reply belongs to. A
 * missing reply is reported as a failure, and an optional callback runs last.
 */
package com.skt.slxx.http;

import android.content.Context;
import android.os.AsyncTask;

import com.skt.slxx.MyAppData;

/**
 * 发请求：后台 POST，回复在主线程按 messageType 分发（HttpMessageThread）
 */
public class NetworkManager {

	public static void getData(int messageType, String url, String params) {
		getData(null, messageType, url, params, null);
	}

	/**
	 * @param context
	 *            messageType 2 的回复交给它（CommonVideoActivity）
	 * @param afterReply
	 *            回复处理完后在主线程执行，可为 null
	 */
	public static void getData(Context context, final int messageType, final String url, final String params,
			final Runnable afterReply) {
		HttpMessageThread task = new HttpMessageThread(context, messageType, url, params) {
			@Override
			protected void onPostExecute(Void result) {
				// Read before the task's own handling runs, so the check uses the value left by
				// the background step.
				boolean failed = reciveStr == null;
				// 让 MyAppData 知道这是哪个请求的回复
				MyAppData.getInst().setReplyRequest(url, params);
				try {
					super.onPostExecute(result);
					if (failed)
						MyAppData.getInst().requestFail(messageType, params);
				} finally {
					// Cleared in finally so a later reply never sees this request's url and
					// params, even if handling throws; afterReply runs only when nothing threw.
					MyAppData.getInst().setReplyRequest(null, null);
				}
				if (afterReply != null)
					afterReply.run();
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
