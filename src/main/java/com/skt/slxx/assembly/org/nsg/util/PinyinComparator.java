/*
 * Orders contacts by the upper-case pinyin of their names. Names whose pinyin starts with A to Z
 * come before all others, and within each group the strings are compared.
 */
package com.skt.slxx.assembly.org.nsg.util;

import com.skt.slxx.object.Linkmen;

import java.util.Comparator;

/**
 * 联系人按姓名拼音 A-Z 排序，首字母不是字母的（#）排在最后
 */
public class PinyinComparator implements Comparator<Linkmen> {

	@Override
	public int compare(Linkmen o1, Linkmen o2) {
		String p1 = key(o1), p2 = key(o2);
		boolean l1 = p1.length() > 0 && p1.charAt(0) >= 'A' && p1.charAt(0) <= 'Z';
		boolean l2 = p2.length() > 0 && p2.charAt(0) >= 'A' && p2.charAt(0) <= 'Z';
		// For example "ZHANG" sorts before "1ABC" and before the empty key of a null name.
		if (l1 != l2)
			return l1 ? -1 : 1;
		return p1.compareTo(p2);
	}

	private static String key(Linkmen l) {
		try {
			return PinYinKit.getPingYin(l.getName());
		} catch (Exception e) {
			return l.getName() == null ? "" : l.getName().toUpperCase();
		}
	}
}
