/*
 * Stores videos in one SQLite table keyed by server id, with an is_local flag and a local_time
 * stamp for downloads. A second table maps phone numbers to ring video ids. Catalog saves never
 * change download state, which only setLocalVideoInfo and deleteLocalVideoInfo change. The data
 * methods are synchronized on the instance, so calls through one instance run one at a time.
 */
package com.skt.slxx.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频库（SQLite）：服务器视频目录、已下载的视频、给好友设置的来电视频
 */
public class VideoInfoMgr extends SQLiteOpenHelper {
	private static final String DB_NAME = "videos.db";
	private static final int DB_VERSION = 1;
	private static final String T_VIDEO = "video";
	private static final String T_RING = "friend_ring";
	/**
	 * The order matches the indexes 0 to 8 that readList uses; local_time is left out and used
	 * only for sorting.
	 */
	private static final String COLUMNS = "id,title,img_path,video_path,play_count,price,type_main,max_size,is_local";

	public VideoInfoMgr(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_VIDEO + " (id INTEGER PRIMARY KEY, title TEXT, img_path TEXT, video_path TEXT,"
				+ " play_count INTEGER DEFAULT 0, price INTEGER DEFAULT 0, type_main INTEGER DEFAULT 0,"
				+ " max_size INTEGER DEFAULT 0, is_local INTEGER DEFAULT 0, local_time INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + T_RING + " (phone TEXT PRIMARY KEY, video_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so all stored videos and
		// ring settings are lost.
		db.execSQL("DROP TABLE IF EXISTS " + T_VIDEO);
		db.execSQL("DROP TABLE IF EXISTS " + T_RING);
		onCreate(db);
	}

	/**
	 * 查询视频
	 * 
	 * @param onlyLocal
	 *            只要已下载的
	 * @param limit
	 *            最多几条，-1 不限
	 * @param videoTypeMain
	 *            视频主类型，-1 不限
	 * @param onlyPaid
	 *            只要收费的（秀豆区）
	 */
	public synchronized List<VideoInfo> queryList(boolean onlyLocal, int limit, int videoTypeMain, boolean onlyPaid) {
		// "1=1" lets every filter be appended as " AND ...", and only the type is bound as an
		// argument. For example, (false, 10, 2, true) gives "1=1 AND type_main=? AND price>0" with
		// args ["2"] and limit "10".
		StringBuilder where = new StringBuilder("1=1");
		List<String> args = new ArrayList<String>();
		if (onlyLocal)
			where.append(" AND is_local=1");
		if (videoTypeMain != -1) {
			where.append(" AND type_main=?");
			args.add(String.valueOf(videoTypeMain));
		}
		if (onlyPaid)
			where.append(" AND price>0");
		// Downloads are listed newest first and the catalog most-played first; id breaks ties.
		String order = onlyLocal ? "local_time DESC, id" : "play_count DESC, id";
		Cursor c = getReadableDatabase().query(T_VIDEO, COLUMNS.split(","), where.toString(),
				args.toArray(new String[args.size()]), null, null, order, limit > 0 ? String.valueOf(limit) : null);
		return readList(c);
	}

	/**
	 * 已下载的视频（最近下载的在前）
	 */
	public List<VideoInfo> queryLocalList() {
		return queryList(true, -1, -1, false);
	}

	/**
	 * 库里的视频，没有时返回 id 为 -1 的空视频
	 */
	public synchronized VideoInfo getLocalVideoInfo(int videoId) {
		// Returns the row whether or not it is marked as downloaded.
		Cursor c = getReadableDatabase().query(T_VIDEO, COLUMNS.split(","), "id=?",
				new String[] { String.valueOf(videoId) }, null, null, null);
		List<VideoInfo> list = readList(c);
		return list.isEmpty() ? new VideoInfo() : list.get(0);
	}

	/**
	 * 按视频地址找库里的视频，没有时返回 null
	 */
	public synchronized VideoInfo getVideoInfoByVideoPath(String videoPath) {
		if (videoPath == null)
			return null;
		Cursor c = getReadableDatabase().query(T_VIDEO, COLUMNS.split(","), "video_path=?", new String[] { videoPath },
				null, null, null);
		List<VideoInfo> list = readList(c);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 删除已下载的视频：不再算本地视频（目录里的信息保留）
	 */
	public synchronized void deleteLocalVideoInfo(int id) {
		ContentValues cv = new ContentValues();
		cv.put("is_local", 0);
		// local_time is kept but no longer matters, since the local queries filter on is_local=1.
		getWritableDatabase().update(T_VIDEO, cv, "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 保存服务器返回的视频（不改变是否已下载）
	 */
	public synchronized void saveVideoList(List<VideoInfo> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (VideoInfo v : list) {
				// Rows with a negative id are skipped, since the id is the key.
				if (v.id < 0)
					continue;
				ContentValues cv = values(v);
				// Updates first and inserts only when no row matched. values() holds neither
				// is_local nor local_time, so existing rows keep their download state and new rows
				// get the column defaults of 0.
				if (db.update(T_VIDEO, cv, "id=?", new String[] { String.valueOf(v.id) }) == 0)
					db.insert(T_VIDEO, null, cv);
			}
			// Without this mark endTransaction rolls back, so a failure leaves no part of the list
			// saved.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 标记为已下载
	 */
	public synchronized void setLocalVideoInfo(VideoInfo v) {
		if (v.id < 0)
			return;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = values(v);
		cv.put("is_local", 1);
		// This stamp orders queryLocalList, newest download first.
		cv.put("local_time", System.currentTimeMillis());
		if (db.update(T_VIDEO, cv, "id=?", new String[] { String.valueOf(v.id) }) == 0)
			db.insert(T_VIDEO, null, cv);
		v.isLocal = true;
	}

	/**
	 * 给号码设置来电视频
	 */
	public synchronized void setFriendRing(String phone, int videoId) {
		ContentValues cv = new ContentValues();
		cv.put("phone", phone);
		cv.put("video_id", videoId);
		// phone is the primary key, so REPLACE keeps one video per number, and a later call
		// overwrites the earlier one.
		getWritableDatabase().insertWithOnConflict(T_RING, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 号码的来电视频 id，没有设置时 -1
	 */
	public synchronized int getFriendRingVideoId(String phone) {
		Cursor c = getReadableDatabase().query(T_RING, new String[] { "video_id" }, "phone=?", new String[] { phone },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * 是否有好友设置了这个视频
	 */
	public synchronized boolean friendRingContainsVideo(int videoId) {
		Cursor c = getReadableDatabase().query(T_RING, new String[] { "phone" }, "video_id=?",
				new String[] { String.valueOf(videoId) }, null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private static ContentValues values(VideoInfo v) {
		ContentValues cv = new ContentValues();
		cv.put("id", v.id);
		cv.put("title", v.title);
		cv.put("img_path", v.imgPath);
		cv.put("video_path", v.videoPath);
		cv.put("play_count", v.playCount);
		cv.put("price", v.price);
		cv.put("type_main", v.videoTypeMain);
		// The size is written only when known, so a server list without sizes does not erase a
		// stored one.
		if (v.maxSize > 0)
			cv.put("max_size", v.maxSize);
		return cv;
	}

	private static List<VideoInfo> readList(Cursor c) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		try {
			while (c.moveToNext()) {
				VideoInfo v = new VideoInfo();
				v.id = c.getInt(0);
				v.title = c.getString(1);
				v.imgPath = c.getString(2);
				v.videoPath = c.getString(3);
				v.playCount = c.getInt(4);
				v.price = c.getInt(5);
				v.videoTypeMain = c.getInt(6);
				v.maxSize = c.getInt(7);
				v.isLocal = c.getInt(8) == 1;
				list.add(v);
			}
		} finally {
			// The cursor passed in is always closed here, so callers must not use it afterwards.
			c.close();
		}
		return list;
	}
}
