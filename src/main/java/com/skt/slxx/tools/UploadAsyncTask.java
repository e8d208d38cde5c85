/*
 * Sends a zip file with userId, title and type fields as one multipart POST on a background
 * thread. On the main thread it then deletes the zip, reads the JSON reply and reports the
 * outcome. doInBackground stores zipFile and videoPath in fields, and onPostExecute reads them. A
 * reply counts as success only when its result is "200" and its id is present and not negative.
 * For TYPE_CARD, setAsCard also updates the app's current video and sends a card update. Outcomes
 * go to the callback, or to a toast when there is none.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.skt.slxx.MyAppData;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.show.main.Local;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传 DIY 视频压缩包（multipart/form-data）
 * execute(url, zipFile, videoPath, picPath, title)
 * type：1 上传分享；0 上传后设为我的名片
 */
public class UploadAsyncTask extends AsyncTask<String, Integer, String> {

	public static final int TYPE_CARD = 0;
	public static final int TYPE_UPLOAD = 1;

	private static final String BOUNDARY = "----SlxxUploadBoundary7d93a1";
	private static final String LINE_END = "\r\n";

	private Context context;
	private int type;
	private Local.UpLoadVideoPathInterence callback;
	private String videoPath;
	private String zipFile;

	public UploadAsyncTask(Context context, int type, Local.UpLoadVideoPathInterence callback) {
		this.context = context;
		this.type = type;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		zipFile = params[1];
		videoPath = params[2];
		// Expects at least five arguments; index 4 is the title.
		String title = params[4];
		HttpURLConnection conn = null;
		try {
			File file = new File(zipFile);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Chunked mode streams the zip without buffering it whole or knowing its length first.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "userId", String.valueOf(MyAppData.getInst().user.id));
			writeField(out, "title", title == null ? "" : title);
			writeField(out, "type", String.valueOf(type));
			// File part: boundary, headers, blank line, raw bytes, then the closing boundary
			// ending in "--", which ends the body.
			out.writeBytes("--" + BOUNDARY + LINE_END);
			// Encoded as UTF-8 because writeBytes keeps only the low byte of each char, which
			// would corrupt non-ASCII names.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END)
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/zip" + LINE_END + LINE_END);
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return Tool.readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void writeField(DataOutputStream out, String name, String value) throws java.io.IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
		// UTF-8 here for the same reason, so Chinese titles arrive intact.
		out.write(value.getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	@Override
	protected void onPostExecute(String reply) {
		super.onPostExecute(reply);
		// 压缩包只是上传用的临时文件
		if (zipFile != null)
			new File(zipFile).delete();
		int id = -1;
		try {
			if (reply != null) {
				JSONObject json = new JSONObject(reply.trim());
				// For example, {"result":"200","id":57} gives id 57. A numeric 200 also passes,
				// since optString returns it as "200". A missing id stays -1 and counts as
				// failure.
				if ("200".equals(json.optString("result")))
					id = json.optInt("id", -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id >= 0) {
			if (type == TYPE_CARD)
				setAsCard(id);
			if (callback != null)
				callback.onSuccess(videoPath);
			else if (context != null)
				ToastUtils.showToast(context, type == TYPE_CARD ? "名片视频上传完成" : "视频上传完成");
		} else {
			if (callback != null)
				callback.onFail(videoPath);
			else if (context != null)
				ToastUtils.showToast(context, type == TYPE_CARD ? "名片设置失败" : "视频上传失败");
		}
	}

	/** 上传后的视频设为我的名片 */
	private void setAsCard(int newId) {
		MyAppData app = MyAppData.getInst();
		// The in-memory current video gets the new id only when it is the same file that was
		// uploaded.
		if (app.curVideoInfo != null && videoPath != null && videoPath.equals(app.curVideoInfo.videoPath))
			app.curVideoInfo.id = newId;
		// Sends the old and new card ids, each prefixed with "default,".
		String params = "myPhoneNum=" + app.user.phoneNum + "&updateType=updateCard&oldLinkmenInfo=default,"
				+ app.user.defaultCardVideoId + "&newLinkmenInfo=default," + newId;
		NetworkManager.getData(1, "http://203.0.113.10/dong/updateUserInfo.php", params);
	}
}
