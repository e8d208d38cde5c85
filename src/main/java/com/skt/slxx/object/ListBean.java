/*
 * Plain holder for an int type, a text and a bitmap, all set together by the constructor.
 */
package com.skt.slxx.object;

import android.graphics.Bitmap;

public class ListBean{
	
	public ListBean(int type,String text,Bitmap bitmap)
	{
		this.type = type;
		this.text = text;
		this.bitmap = bitmap;
	}
	public Bitmap bitmap;
	public String text;
	public int type;

}
