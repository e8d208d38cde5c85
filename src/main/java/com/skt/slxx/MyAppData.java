/*
 * Holds the app's process-wide state in one lazily created instance: the user, the video store,
 * the download queue, pending video-list requests and the incoming-call video choices. pref, mgr
 * and appContext stay null until init runs, so most calls need init first; repeating init with the
 * same application context costs nothing, and a new context resets in-memory state. Requests go
 * out through NetworkManager with a message type (0 user info, 3 video list). Replies come back
 * into responseGetUserInfo or dataUpdateComplete after setReplyRequest has named the request they
 * belong to. getRingVideoPath decides which local video plays for an incoming number.
 */
package com.skt.slxx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galleno.phoneshow.config.ShowPref;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.object.ListBean;
import com.skt.slxx.object.UserInfo;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.object.VideoInfoMgr;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.tools.MyDownload;
import com.skt.slxx.tools.linkmen.LinkmenTool;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 应用的全局数据（单例）：用户、视频库、下载队列、来电视频设置
 */
public class MyAppData {
	private static final String TAG = "MyAppData";
	private static final String USER_INFO_URL = "http://203.0.113.10/dong/getUserInfo.php";
	private static final String VIDEO_LIST_URL = "http://203.0.113.10/dong/getVideoList.php";
	/**
	 * Tab titles used until a reply supplies videoTypePages; every use clones the array, so
	 * editing the live array never changes these defaults.
	 */
	private static final String[] DEFAULT_VIDEO_TYPE_PAGES = { "热门", "电影", "秀豆区", "其他", "图片" };
	// pref 的键
	private static final String PK_IS_VIP = "isVip";
	/**
	 * Stored as "0" or "1"; getIsShowVideo treats every other value, a missing key included, as
	 * on.
	 */
	private static final String PK_SHOW_VIDEO = "isShowVideo";
	/**
	 * Holds the default video as VideoInfo JSON, which init parses back.
	 */
	private static final String PK_DEFAULT_VIDEO = "defaultVideo";
	/**
	 * Caches the identifier chosen by getDeviceId, so later requests send the same value.
	 */
	private static final String PK_IMEI = "imei";

	private static MyAppData inst;

	private Context appContext;
	public ShowPref pref;
	/**
	 * init closes the previous store and replaces it with a new one bound to the new context.
	 */
	public VideoInfoMgr mgr;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	// 服务器返回前是默认用户
	public UserInfo user = new UserInfo();
	// 当前打开的视频
	public VideoInfo curVideoInfo;
	// 默认来电视频（id 为 -1 表示没有）
	public VideoInfo defaultVideoInfo = new VideoInfo();
	// 下载队列，第0个是正在下载的
	public List<VideoInfo> list_download = new ArrayList<VideoInfo>();
	public List<ListBean> list_cardInfos = new ArrayList<ListBean>();
	// 先选联系人再选视频时选中的号码
	public List<String> selectedPhoneNum = new ArrayList<String>();
	// 排行页的栏目
	public String[] videoTypePages = DEFAULT_VIDEO_TYPE_PAGES.clone();
	public boolean IsShowAllTabs = false;
	// 充值：价格（元）和秀豆数
	public int price;
	public int gold;
	// 绑定手机号的来源
	public int bindPhoneNumByFromPlace;

	// 正在请求的视频列表：请求参数 -> 等结果的页面
	private final Map<String, List<VideoFragment>> videoListRequests = new HashMap<String, List<VideoFragment>>();
	// 正在处理的回复对应的请求
	private String replyUrl;
	/**
	 * setReplyRequest sets both before a reply is handled; videoListComplete uses replyParams to
	 * find the waiting fragments, and dataUpdateComplete picks its follow-up from replyUrl and
	 * replyParams.
	 */
	private String replyParams;

	/**
	 * synchronized so two threads cannot each build an instance.
	 */
	public static synchronized MyAppData getInst() {
		if (inst == null) {
			inst = new MyAppData();
		}
		return inst;
	}

	/**
	 * 初始化（可重复调用；应用换了时重新开始）
	 */
	public synchronized void init(Context ctx) {
		// Falls back to ctx when there is no application context; the comparison below uses
		// whichever object is kept.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Same application object as last time: everything below is already set up.
		if (app == appContext)
			return;
		// A non-null previous context means init already ran for another application object; only
		// then is in-memory state thrown away.
		boolean restart = appContext != null;
		appContext = app;
		if (restart) {
			// 新的进程：内存里的状态从头开始
			user = new UserInfo();
			curVideoInfo = null;
			list_download.clear();
			list_cardInfos.clear();
			selectedPhoneNum.clear();
			videoTypePages = DEFAULT_VIDEO_TYPE_PAGES.clone();
			// Dropping pending list requests also drops the fragments waiting on them.
			videoListRequests.clear();
		}
		pref = ShowPref.getMainInstance(app);
		// Seeds the VIP flag with "0" only when nothing is stored yet.
		if (pref.loadString(PK_IS_VIP).equals(""))
			pref.putString(PK_IS_VIP, "0");
		if (mgr != null)
			mgr.close();
		mgr = new VideoInfoMgr(app);

		imageLoader = ImageLoader.getInstance();
		// On a restart the shared loader is torn down so the next check re-creates it with the new
		// context.
		if (restart && imageLoader.isInited())
			imageLoader.destroy();
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(app));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		// Reset first, so a missing or unparsable saved value leaves a fresh VideoInfo rather than
		// the previous process's choice.
		defaultVideoInfo = new VideoInfo();
		String saved = pref.loadString(PK_DEFAULT_VIDEO);
		if (!saved.equals("")) {
			try {
				// If parsing fails, the fresh VideoInfo from above stays in place.
				defaultVideoInfo = VideoInfo.fromJson(new JSONObject(saved));
			} catch (JSONException e) {
				Log.w(TAG, "bad default video: " + saved);
			}
		}
		// 下载完成的消息由 MyDownload 处理
		MyDownload.getInst().bindHandler();
	}

	/**
	 * 请求用户信息（回复: responseGetUserInfo）
	 */
	public void loadUserInfo() {
		// Message type 0 sends the reply to responseGetUserInfo; encode turns null into the empty
		// string.
		NetworkManager.getData(0, USER_INFO_URL, "imei=" + encode(getDeviceId()));
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	private String getDeviceId() {
		// A stored id wins, so once chosen the value stays the same; pref is null before init,
		// which skips the cache.
		String id = pref == null ? "" : pref.loadString(PK_IMEI);
		if (!id.equals(""))
			return id;
		try {
			// getDeviceId may throw, for example without the phone permission; any exception falls
			// through to the next source.
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			id = null;
		}
		if (id == null || id.equals("")) {
			// ANDROID_ID is the second choice when the phone gives no id.
			id = appContext == null ? null
					: Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null || id.equals(""))
			id = UUID.randomUUID().toString();
		if (pref != null)
			pref.putString(PK_IMEI, id);
		return id;
	}

	/**
	 * 用户信息的回复（HttpMessageThread 类型0）
	 */
	public void responseGetUserInfo(String reply) {
		try {
			JSONObject o = new JSONObject(reply);
			// Only a result of "200" is accepted; otherwise the reply is logged and the screen is
			// not refreshed.
			if (!"200".equals(o.optString("result"))) {
				Log.w(TAG, "getUserInfo: " + reply);
				return;
			}
			applyUser(o);
		} catch (JSONException e) {
			Log.w(TAG, "getUserInfo: " + reply);
			return;
		}
		notifyUserChanged();
	}

	/**
	 * 更新的回复（HttpMessageThread 类型1、3、10、11、12）
	 */
	public void dataUpdateComplete(int messageType, String reply) {
		// Type 3 is a video-list reply, which has its own parsing and never touches the user.
		if (messageType == 3) {
			videoListComplete(reply);
			return;
		}
		JSONObject o;
		try {
			o = new JSONObject(reply);
		} catch (JSONException e) {
			Log.w(TAG, "update " + messageType + ": " + reply);
			return;
		}
		// On a non-200 result the server's msg, if present, becomes a toast and the user stays
		// unchanged.
		if (!"200".equals(o.optString("result"))) {
			String msg = o.optString("msg", "");
			if (!msg.equals(""))
				ToastUtils.showToast(appContext, msg);
			return;
		}
		// Each successful update refreshes the user; only type 1 goes on to a follow-up action.
		applyUser(o);
		if (messageType != 1)
			return;
		// Null values become empty strings, so the checks below simply fail when no request was
		// named.
		String url = replyUrl == null ? "" : replyUrl;
		String params = replyParams == null ? "" : replyParams;
		VideoEffectShowActivity show = VideoEffectShowActivity.context;
		// Checked in this order: a consume URL plays the purchased video, otherwise updateCard or
		// bindPhone in the params.
		if (url.endsWith("/consume.php")) {
			// 购买成功：播放
			if (show != null && curVideoInfo != null) {
				String local = getLocalVideoPath(curVideoInfo);
				// Plays the downloaded file when there is one, else the remote videoPath.
				show.playVideo(local != null ? local : curVideoInfo.videoPath);
			}
		} else if (params.contains("updateType=updateCard")) {
			if (show != null)
				show.updateUI();
		} else if (params.contains("updateType=bindPhone")) {
			ToastUtils.showToast(appContext, "绑定成功");
		}
		notifyUserChanged();
	}

	private void applyUser(JSONObject o) {
		user.update(o);
		try {
			// A non-numeric or null isVip makes parseInt throw and is replaced by "0", so the
			// value saved below parses as an integer.
			Integer.parseInt(user.isVip);
		} catch (NumberFormatException e) {
			user.isVip = "0";
		}
		if (pref != null)
			pref.putString(PK_IS_VIP, user.isVip);
		JSONArray pages = o.optJSONArray("videoTypePages");
		// An absent or empty array keeps the current tabs.
		if (pages != null && pages.length() > 0) {
			String[] p = new String[pages.length()];
			for (int i = 0; i < p.length; i++)
				p[i] = pages.optString(i);
			videoTypePages = p;
		}
	}

	/**
	 * 用户信息变了：主界面刷新（左侧菜单、排行栏目）
	 */
	private void notifyUserChanged() {
		// instanceof is false for null, so nothing happens while no main screen exists.
		if (MainActivity.context instanceof MainActivity)
			((MainActivity) MainActivity.context).updateUserInfo();
	}

	/**
	 * 请求视频列表，结果交给 fragment（同样的请求在途时只发一次）
	 */
	public void requestVideoList(VideoFragment fragment, int videoType, String keyword) {
		// The query string is also the key for merging requests; type 2, user id 7 and a null
		// keyword give type=2&userId=7&keyword=.
		String params = "type=" + videoType + "&userId=" + user.id + "&keyword=" + encode(keyword);
		// The same request is already in flight: the fragment joins its waiting list once, and no
		// second request goes out.
		List<VideoFragment> waiting = videoListRequests.get(params);
		if (waiting != null) {
			if (!waiting.contains(fragment))
				waiting.add(fragment);
			return;
		}
		waiting = new ArrayList<VideoFragment>();
		waiting.add(fragment);
		videoListRequests.put(params, waiting);
		NetworkManager.getData(3, VIDEO_LIST_URL, params);
	}

	private void videoListComplete(String reply) {
		// Removal happens before parsing, so a failed reply also clears the entry.
		List<VideoFragment> fragments = replyParams == null ? null : videoListRequests.remove(replyParams);
		int type;
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		try {
			JSONObject o = new JSONObject(reply);
			if (!"200".equals(o.optString("result")))
				throw new JSONException("result " + o.optString("result"));
			// -1 when the reply carries no type.
			type = o.optInt("type", -1);
			JSONArray videos = o.optJSONArray("videos");
			// A missing array gives an empty list, and null entries are skipped.
			for (int i = 0; videos != null && i < videos.length(); i++) {
				JSONObject v = videos.optJSONObject(i);
				if (v != null)
					list.add(VideoInfo.fromJson(v));
			}
		} catch (JSONException e) {
			Log.w(TAG, "video list: " + reply);
			// On failure only the fragments found by params are told; there is no fallback to
			// matching by type here.
			if (fragments != null)
				for (VideoFragment f : fragments)
					f.dataloadingFail(true);
			return;
		}
		// With no params match, every pending request of this type is taken instead; type -1 only
		// matches keys that begin with type=-1&.
		if (fragments == null)
			fragments = takeVideoListRequests(type);
		// The list is stored before the fragments receive it.
		if (mgr != null)
			mgr.saveVideoList(list);
		for (VideoFragment f : fragments)
			f.setVideoListData(type, list);
	}

	private List<VideoFragment> takeVideoListRequests(int type) {
		List<VideoFragment> result = new ArrayList<VideoFragment>();
		Iterator<Map.Entry<String, List<VideoFragment>>> it = videoListRequests.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<VideoFragment>> e = it.next();
			// The trailing & keeps type 1 from also taking keys of type 10 or 12.
			if (e.getKey().startsWith("type=" + type + "&")) {
				result.addAll(e.getValue());
				// Removing through the iterator keeps the loop from throwing
				// ConcurrentModificationException.
				it.remove();
			}
		}
		return result;
	}

	/**
	 * NetworkManager：接下来处理的回复属于这个请求
	 */
	public void setReplyRequest(String url, String params) {
		replyUrl = url;
		replyParams = params;
	}

	/**
	 * NetworkManager：请求没有回复（网络异常）
	 */
	public void requestFail(int messageType, String params) {
		// Only video-list failures are tracked; other types are ignored.
		if (messageType != 3)
			return;
		// params must equal the query string built in requestVideoList for the entry to be found.
		List<VideoFragment> fragments = videoListRequests.remove(params);
		if (fragments != null)
			for (VideoFragment f : fragments)
				f.dataloadingFail(true);
	}

	/**
	 * 是否有好友设置了这个视频
	 */
	public boolean setFriendRingListContainsVideo(int videoId) {
		// false before init.
		return mgr != null && mgr.friendRingContainsVideo(videoId);
	}

	public void addSetFriendRingList(int videoId, String phoneNum) {
		// Numbers are normalised so they match later lookups; a number that normalises to empty is
		// not saved.
		String phone = LinkmenTool.normalize(phoneNum);
		if (mgr != null && !phone.equals(""))
			mgr.setFriendRing(phone, videoId);
	}

	public void addSetFriendRingList(int videoId, List<String> phoneNums) {
		// Loops over a copy, so the loop does not fail if the passed list changes during it.
		for (String phoneNum : new ArrayList<String>(phoneNums))
			addSetFriendRingList(videoId, phoneNum);
		// 播放页设给好友的是当前视频
		if (curVideoInfo != null && curVideoInfo.id == videoId)
			downloadForFriends(curVideoInfo);
	}

	/**
	 * 设给好友的视频没下载、也不在下载队列时，加入下载（下载完不设为默认）
	 */
	public void downloadForFriends(VideoInfo videoInfo) {
		// Queued only when there is no local file and the id is not already in the queue.
		if (getLocalVideoPath(videoInfo) == null && checkIsInDownloadList(videoInfo.id) == -1) {
			MyDownload.getInst().addDownloadQueue(videoInfo, false);
			// Mirrors the queue in list_download so that checkIsInDownloadList finds it.
			list_download.add(videoInfo);
			MyDownload.getInst().downloadStart();
		}
	}

	/**
	 * 给号码设置的来电视频 id，没有时 -1
	 */
	public int getFriendRingVideoId(String phoneNum) {
		String phone = LinkmenTool.normalize(phoneNum);
		// -1 before init and for numbers that normalise to empty.
		return mgr == null || phone.equals("") ? -1 : mgr.getFriendRingVideoId(phone);
	}

	/**
	 * 把当前视频设为默认来电视频
	 */
	public void setCurHttpVideoInfoToDefault(boolean showToast) {
		// Does nothing while no video is open.
		setCurHttpVideoInfoToDefault(showToast, curVideoInfo);
	}

	/**
	 * 设为默认来电视频（保存，重启后还在）
	 */
	public void setCurHttpVideoInfoToDefault(boolean showToast, VideoInfo videoInfo) {
		if (videoInfo == null)
			return;
		defaultVideoInfo = videoInfo;
		// Kept as JSON, which init reads back in a later process.
		if (pref != null)
			pref.putString(PK_DEFAULT_VIDEO, videoInfo.toJson().toString());
		if (showToast)
			ToastUtils.showToast(appContext, "设置来电视频成功");
	}

	/**
	 * 来电时播放的本地视频：给这个号码设置的，否则默认的；都没有时 null
	 */
	public String getRingVideoPath(Context ctx, String phoneNum) {
		// Calling init here lets this method work without earlier setup.
		init(ctx);
		int videoId = getFriendRingVideoId(phoneNum);
		// A friend's video with no local file falls back to the default rather than returning
		// null.
		if (videoId != -1) {
			String path = getLocalVideoPath(mgr.getLocalVideoInfo(videoId));
			if (path != null)
				return path;
		}
		return getLocalVideoPath(defaultVideoInfo);
	}

	/**
	 * 视频的本地文件（草稿等本地路径，或下载/DIY目录里的同名文件），没有时 null
	 */
	public String getLocalVideoPath(VideoInfo videoInfo) {
		// A null or empty path means there is no local file.
		if (videoInfo == null || videoInfo.videoPath == null || videoInfo.videoPath.equals(""))
			return null;
		// A path without :// that names an existing file, such as a draft, is used as it is;
		// otherwise its file name is looked up in the download and DIY video folders.
		if (!videoInfo.videoPath.contains("://") && new File(videoInfo.videoPath).isFile())
			return videoInfo.videoPath;
		return Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.videoPath),
				Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, Constants.DIY_CALL_SHOW_RES_ABSOLUTE_PATH);
	}

	/**
	 * 是否安装了微信
	 */
	public boolean isWeixinAvilible(Context context) {
		if (context == null)
			return false;
		try {
			// Only the package's presence is checked; a missing one throws NameNotFoundException.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 来电时是否显示视频（默认打开）
	 */
	public static boolean getIsShowVideo(Context context) {
		// Static and reading pref directly, so it works before init; only a stored "0" turns the
		// video off.
		return !"0".equals(ShowPref.getMainInstance(context).loadString(PK_SHOW_VIDEO));
	}

	public void setIsShowVideo(boolean isShowVideo) {
		// Before init pref is null and nothing is saved.
		if (pref != null)
			pref.putString(PK_SHOW_VIDEO, isShowVideo ? "1" : "0");
	}

	/**
	 * 在下载队列中的位置，-1 不在
	 */
	public int checkIsInDownloadList(int videoId) {
		// Linear scan by id; the first match's index is returned.
		for (int i = 0; i < list_download.size(); i++) {
			if (list_download.get(i).id == videoId)
				return i;
		}
		return -1;
	}

	public Context getContext() {
		return appContext;
	}

	private static String encode(String s) {
		if (s == null)
			return "";
		try {
			// Every Java runtime supports UTF-8, so the unencoded fallback below is not reached in
			// practice.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
