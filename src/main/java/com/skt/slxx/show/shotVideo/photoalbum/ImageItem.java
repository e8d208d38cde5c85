/*
 * One album image: its id, thumbnail and full paths, and a selection flag that starts false.
 */
package com.skt.slxx.show.shotVideo.photoalbum;

/**
 * 相册中的一张图片
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
