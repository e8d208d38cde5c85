/*
 * Process-wide static state shared across screens: num starts at 9 and activityList collects
 * Activity instances.
 */
package com.skt.slxx.show.shotVideo.photoalbum;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	
	public static int num = 9;
	
	//这个集合用来存活动 公共
	public static List<Activity> activityList = new ArrayList<Activity>();
			
}
