/*
 * Plain data for one video. fromJson and toJson use the same eight keys, so those fields survive a
 * round trip, while describe, maxSize and onlyLook are not carried.
 */
package com.skt.slxx.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频信息（服务器的 video JSON、本地数据库的一行、草稿）
 */
public class VideoInfo {
	public int id = -1;
	public String title;
	// 说明（草稿等本地视频没有）
	public String describe;
	public String imgPath;
	public String videoPath;
	public int playCount;
	// 价格（秀豆），秀豆区视频大于0
	public int price;
	// 0 电影, 1 动漫, 2 秀豆区, 3 其他, 6 图片
	public int videoTypeMain;
	// 下载时的文件大小
	public int maxSize;
	// 只能看，不显示设置菜单
	public boolean onlyLook;
	// 本地文件（已下载或草稿）
	public boolean isLocal;

	public VideoInfo() {
	}

	public VideoInfo(int id, String title, String describe, String imgPath, String videoPath, boolean isLocal) {
		this.id = id;
		this.title = title;
		this.describe = describe;
		this.imgPath = imgPath;
		this.videoPath = videoPath;
		this.isLocal = isLocal;
	}

	/**
	 * 服务器的 video JSON
	 */
	public static VideoInfo fromJson(JSONObject o) {
		VideoInfo v = new VideoInfo();
		v.id = o.optInt("id", -1);
		v.title = o.optString("title", "");
		// isNull is checked first so that a missing or JSON-null path stays null rather than
		// becoming a string.
		v.imgPath = o.isNull("imgPath") ? null : o.optString("imgPath");
		v.videoPath = o.isNull("videoPath") ? null : o.optString("videoPath");
		v.playCount = o.optInt("playCount");
		v.price = o.optInt("price");
		v.videoTypeMain = o.optInt("videoTypeMain");
		v.isLocal = o.optBoolean("isLocal", false);
		return v;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", id);
			// Android's JSONObject.put removes the key for a null value, so a null title comes
			// back through fromJson as "".
			o.put("title", title);
			o.put("imgPath", imgPath);
			o.put("videoPath", videoPath);
			o.put("playCount", playCount);
			o.put("price", price);
			o.put("videoTypeMain", videoTypeMain);
			o.put("isLocal", isLocal);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
