/*
 * Plain holder for one album folder: its name, its image items and a file count.
 */
package com.skt.slxx.show.shotVideo.photoalbum;

import java.util.List;

public class ImageBucket {

	public int count = 0;//文件夹里的文件数
	public String bucketName;//文件夹名
	public List<ImageItem> imageList;//文件夹里的文件集合
}
