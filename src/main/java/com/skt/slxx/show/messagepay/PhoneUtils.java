/*
 * Reads the SIM operator code and line number through TelephonyManager. Both methods return null
 * or "" instead of throwing when the service, value or permission is missing.
 */
package com.skt.slxx.show.messagepay;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡运营商与本机号码
 */
public class PhoneUtils {

	public enum OperatorName {
		CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM
	}

	/** 由 SIM 的 MCC+MNC 判断运营商，不认识或无卡时为 null */
	public static OperatorName getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service or no operator value, the result is null.
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null)
			return null;
		// Matches the whole MCC+MNC string. For example, "46006" gives CHINA_UNICOM, and an empty
		// or unknown code falls to default and returns null.
		switch (op) {
		case "46000":
		case "46002":
		case "46007":
			return OperatorName.CHINA_MOBILE;
		case "46001":
		case "46006":
			return OperatorName.CHINA_UNICOM;
		case "46003":
		case "46005":
		case "46011":
			return OperatorName.CHINA_TELECOM;
		default:
			return null;
		}
	}

	/** 本机号码，取不到时为 "" */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm == null ? null : tm.getLine1Number();
			if (num == null)
				return "";
			// 去掉国家码 +86
			return num.startsWith("+86") ? num.substring(3) : num;
		} catch (SecurityException e) {
			return "";
		}
	}
}
