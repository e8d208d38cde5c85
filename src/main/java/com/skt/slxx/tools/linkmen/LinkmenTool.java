/*
 * Reads phone-number rows from the contacts provider and turns them into Linkmen objects, filling
 * in the call video already assigned to each number through MyAppData. Both public lookups go
 * through query, which gives null instead of throwing, and both compare numbers only after
 * normalize, so spaced, hyphenated or +86/0086-prefixed forms of one number are equal.
 * getPhoneContacts returns the de-duplicated list without photos, while getLinkmen stops at the
 * first matching row and only then loads that contact's photo.
 */
package com.skt.slxx.tools.linkmen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.skt.slxx.MyAppData;
import com.skt.slxx.object.Linkmen;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 读取通讯录联系人
 */
public class LinkmenTool {

	/**
	 * The cursor is read by index, so this order matters: 0 is the display name, 1 the number, 2
	 * the contact id.
	 */
	private static final String[] PROJECTION = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };

	/** 所有有号码的联系人（同一号码只出现一次，不带头像） */
	public static List<Linkmen> getPhoneContacts(Context context) {
		List<Linkmen> list = new ArrayList<Linkmen>();
		// Holds the normalized numbers already added; add returns false on a repeat and the loop
		// skips that row, so rows "138-0000-0001" and "+8613800000001" both normalize to
		// "13800000001" and yield one entry.
		Set<String> numbers = new HashSet<String>();
		Cursor c = query(context);
		if (c == null)
			return list;
		try {
			while (c.moveToNext()) {
				String number = normalize(c.getString(1));
				// A null number normalizes to an empty string, so rows without a number are
				// dropped here too.
				if (number.length() == 0 || !numbers.add(number))
					continue;
				list.add(newLinkmen(c.getString(0), number));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 号码对应的联系人（带头像），没有时返回 null */
	public static Linkmen getLinkmen(Context context, String phoneNum) {
		String target = normalize(phoneNum);
		if (target.length() == 0)
			return null;
		Cursor c = query(context);
		if (c == null)
			return null;
		try {
			while (c.moveToNext()) {
				// Rows arrive in display-name order, so when several rows share the number the
				// earliest name in that order is returned.
				if (target.equals(normalize(c.getString(1)))) {
					Linkmen linkmen = newLinkmen(c.getString(0), target);
					long contactId = c.getLong(2);
					// A non-positive id skips the photo lookup and leaves mContactsPhonto unset.
					if (contactId > 0)
						linkmen.mContactsPhonto = loadPhoto(context.getContentResolver(), contactId);
					return linkmen;
				}
			}
		} finally {
			c.close();
		}
		return null;
	}

	/**
	 * Any provider failure, such as a missing contacts permission, becomes null, which both
	 * callers treat as having no contacts.
	 */
	private static Cursor query(Context context) {
		try {
			return context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null,
					Phone.DISPLAY_NAME);
		} catch (Exception e) {
			// 没有通讯录权限或提供者
			e.printStackTrace();
			return null;
		}
	}

	private static Linkmen newLinkmen(String name, String number) {
		Linkmen linkmen = new Linkmen();
		// A contact with no name is shown by its number.
		linkmen.setName(name == null || name.length() == 0 ? number : name);
		linkmen.mContactsNumber = number;
		// 已给这个号码设置的来电视频
		MyAppData data = MyAppData.getInst();
		// -1 means no video is assigned to this number, and then videoTitle is left untouched.
		linkmen.videoId = data.getFriendRingVideoId(number);
		if (linkmen.videoId != -1 && data.mgr != null) {
			// A null title from the local video store becomes an empty string.
			String title = data.mgr.getLocalVideoInfo(linkmen.videoId).title;
			linkmen.videoTitle = title != null ? title : "";
		}
		return linkmen;
	}

	private static android.graphics.Bitmap loadPhoto(ContentResolver cr, long contactId) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		try {
			// A contact without a photo gives a null stream and so a null bitmap.
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
			if (in == null)
				return null;
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** 去掉空格、横线和 +86 / 0086 前缀 */
	public static String normalize(String number) {
		if (number == null)
			return "";
		// Whitespace, hyphens and parentheses go first, so "+86 138-0000-0001" becomes
		// "+8613800000001" and then "13800000001"; only one prefix is removed, with +86 checked
		// before 0086.
		String n = number.replaceAll("[\\s\\-()]", "");
		if (n.startsWith("+86"))
			n = n.substring(3);
		else if (n.startsWith("0086"))
			n = n.substring(4);
		return n;
	}
}
