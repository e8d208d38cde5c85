/*
 * Holds the current user, filled from server JSON by update; both contact lists are final and
 * refilled in place, so screens holding them see new data.
 */
package com.skt.slxx.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息（服务器的 user JSON）
 */
public class UserInfo {
	public int id;
	public String phoneNum = "";
	public String isVip = "0";
	public int gold;
	public int defaultCardVideoId;
	// 名片联系人、来电视频联系人（界面直接持有这两个列表，更新时保留对象）
	public final List<Linkmen> linkmensCard = new ArrayList<Linkmen>();
	public final List<Linkmen> linkmensRing = new ArrayList<Linkmen>();

	/**
	 * 用服务器返回的 user JSON 更新
	 */
	public void update(JSONObject o) {
		// Each opt call falls back to the current value, so a key missing from the JSON leaves its
		// field unchanged; an explicit null phoneNum becomes "".
		id = o.optInt("id", id);
		phoneNum = o.isNull("phoneNum") ? "" : o.optString("phoneNum", phoneNum);
		isVip = o.optString("isVip", isVip);
		gold = o.optInt("gold", gold);
		defaultCardVideoId = o.optInt("defaultCardVideoId", defaultCardVideoId);
		if (o.has("linkmensCard"))
			readLinkmens(o.optJSONArray("linkmensCard"), linkmensCard);
		// A present key whose value is not an array still clears the list and leaves it empty.
		if (o.has("linkmensRing"))
			readLinkmens(o.optJSONArray("linkmensRing"), linkmensRing);
	}

	private static void readLinkmens(JSONArray arr, List<Linkmen> list) {
		list.clear();
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++) {
			JSONObject l = arr.optJSONObject(i);
			// Entries that are not objects are skipped; a missing name or number becomes "" and a
			// missing videoId becomes -1.
			if (l == null)
				continue;
			Linkmen linkmen = new Linkmen();
			linkmen.setName(l.optString("name", ""));
			linkmen.mContactsNumber = l.optString("number", "");
			linkmen.videoId = l.optInt("videoId", -1);
			linkmen.videoTitle = l.isNull("videoTitle") ? null : l.optString("videoTitle");
			list.add(linkmen);
		}
	}
}
