/*
 * Serializable contact holding a name, a number, an avatar that is left out of serialization, and
 * the video id and title set for it.
 */
package com.skt.slxx.object;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 联系人，及给他设置的视频
 */
public class Linkmen implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mContactsName;
	public String mContactsNumber;
	// 头像不随 Intent 传递
	public transient Bitmap mContactsPhonto;
	/**
	 * -1 means no video id is set.
	 */
	public int videoId = -1;
	// 不为 null 表示已设置了视频
	public String videoTitle;

	public String getName() {
		return mContactsName;
	}

	public void setName(String name) {
		mContactsName = name;
	}
}
