package com.skt.slxx.show.messagepay;

/**
 * SMS billing settings. ChannelFactory clears the destination number when no operator is
 * detected (no SIM), so null means SMS billing is not possible.
 */
public class SmsTools {
	public static String smsDestPhoneNum;
}
