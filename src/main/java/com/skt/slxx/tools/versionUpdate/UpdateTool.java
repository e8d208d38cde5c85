/*
 * Fetches update information and the new package over HTTP. Both public methods get their
 * connection from open, which sets timeouts and throws on any status other than 200, and both
 * disconnect in a finally block. getUpdataInfo pull-parses the XML into an UpdataInfo, and
 * getFileFromServer streams the download into external storage while updating an optional
 * ProgressDialog.
 */
package com.skt.slxx.tools.versionUpdate;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取版本信息、下载新安装包
 */
public class UpdateTool {

	/**
	 * 读取并解析 version.xml：&lt;version&gt; &lt;url&gt; &lt;description&gt;
	 */
	public static UpdataInfo getUpdataInfo(String xmlUrl) throws Exception {
		HttpURLConnection conn = open(xmlUrl);
		try {
			InputStream is = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			UpdataInfo info = new UpdataInfo();
			int event = parser.getEventType();
			// Tags are matched by name at any depth, and a repeated tag overwrites the earlier
			// value; nextText reads the element's text and leaves the parser on its end tag.
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("version".equals(tag))
						info.setVersion(parser.nextText().trim());
					else if ("url".equals(tag))
						info.setUrl(parser.nextText().trim());
					else if ("description".equals(tag))
						info.setDescription(parser.nextText().trim());
				}
				event = parser.next();
			}
			is.close();
			// Version is the only field that is required; a document without it raises an
			// IOException instead of returning an info whose version is null.
			if (info.getVersion() == null)
				throw new IOException("no version in " + xmlUrl);
			return info;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载 apk 到外部存储，同时更新进度框
	 */
	public static File getFileFromServer(String apkUrl, ProgressDialog pd) throws Exception {
		// This is checked before any connection is opened, so with storage unmounted there is no
		// network traffic at all.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			throw new IOException("external storage not mounted");
		HttpURLConnection conn = open(apkUrl);
		try {
			// getContentLength is -1 when the server sends no length; the dialog's max is then
			// left alone while progress still counts bytes.
			int length = conn.getContentLength();
			if (pd != null && length > 0)
				pd.setMax(length);
			// The file name is the last path segment of the url, so "a/b/app.apk" gives "app.apk",
			// and a url ending in '/' falls back to update.apk.
			String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
			if (name.length() == 0)
				name = "update.apk";
			// The file goes in the root of external storage and replaces any file there with the
			// same name.
			File file = new File(Environment.getExternalStorageDirectory(), name);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n, total = 0;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				total += n;
				// Progress is the running byte total, so with a known length it ends equal to the
				// max.
				if (pd != null)
					pd.setProgress(total);
			}
			fos.close();
			is.close();
			return file;
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 seconds to connect and 30 seconds for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// getResponseCode sends the request here, so callers only ever receive a connection whose
		// status is already 200.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn;
	}
}
