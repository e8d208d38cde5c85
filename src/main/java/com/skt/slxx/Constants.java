/*
 * Lays out the app's local folders as absolute paths under the external storage root, each ending
 * in a slash so a file name can be appended directly. The paths are fixed when the class loads.
 * Finished and in-progress downloads, pictures, self-made videos and drafts each get their own
 * folder, and IMAGES lists the home gallery's pictures.
 */
package com.skt.slxx;

import android.os.Environment;

/**
 * 常量：本地目录（都以"/"结尾）和首页画廊图片
 */
public class Constants {

	// 应用在存储卡上的根目录
	public static final String APP_ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/slxx/";

	// 下载根目录（设置页统计缓存大小）
	public static final String DOWNLOAD_ABSOLUTE_PATH = APP_ABSOLUTE_PATH + "download/";
	// 下载的来电视频
	public static final String DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH = DOWNLOAD_ABSOLUTE_PATH + "video/";
	// 下载中的来电视频（下载完成后移到 DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH）
	public static final String DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_BAK_PATH = DOWNLOAD_ABSOLUTE_PATH + "video_bak/";
	// 下载视频的图片
	public static final String DOWNLOAD_APP_SHOW_PIC_ABSOLUTE_PATH = DOWNLOAD_ABSOLUTE_PATH + "pic/";

	// 自拍(DIY)视频和图片
	public static final String DIY_CALL_SHOW_RES_ABSOLUTE_PATH = APP_ABSOLUTE_PATH + "diy/video/";
	/**
	 * The self-made video and picture folders are siblings under one diy folder in the app root.
	 */
	public static final String DIY_APP_SHOW_PIC_ABSOLUTE_PATH = APP_ABSOLUTE_PATH + "diy/pic/";

	// 草稿：压缩包放在根目录，视频和图片各一个目录
	public static final String DIY_DRAFT_ABSOLUTE_PATH = APP_ABSOLUTE_PATH + "draft/";
	/**
	 * Both nest inside DIY_DRAFT_ABSOLUTE_PATH, next to the archives kept at its top level.
	 */
	public static final String DIY_DRAFT_CALL_SHOW_RES_ABSOLUTE_PATH = DIY_DRAFT_ABSOLUTE_PATH + "video/";
	public static final String DIY_DRAFT_APP_SHOW_PIC_ABSOLUTE_PATH = DIY_DRAFT_ABSOLUTE_PATH + "pic/";

	// 首页画廊图片（5张）
	public static final String[] IMAGES = {
			"http://203.0.113.10/dong/res/gallery1.png",
			"http://203.0.113.10/dong/res/gallery2.png",
			"http://203.0.113.10/dong/res/gallery3.png",
			"http://203.0.113.10/dong/res/gallery4.png",
			"http://203.0.113.10/dong/res/gallery5.png" };
}
