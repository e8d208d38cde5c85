/*
 * Converts a string to upper-case, toneless pinyin one char at a time, using one shared pinyin4j
 * format that the static block sets up once. Chars outside the basic CJK range, or with no
 * reading, are upper-cased and kept; null gives "".
 */
package com.skt.slxx.assembly.org.nsg.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（大写、无声调），非汉字原样保留
 */
public class PinYinKit {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String getPingYin(String src) throws BadHanyuPinyinOutputFormatCombination {
		if (src == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			// Only U+4E00 to U+9FA5 is passed to pinyin4j, so "李a1" gives "LIA1".
			String[] py = Character.toString(c).matches("[\\u4E00-\\u9FA5]")
					? PinyinHelper.toHanyuPinyinStringArray(c, FORMAT) : null;
			// A char with several readings takes the first one pinyin4j lists.
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else
				sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}
}
