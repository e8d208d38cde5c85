/*
 * Returns a ZCWebChannel for any operator and clears SmsTools.smsDestPhoneNum when the operator is
 * null.
 */
package com.skt.slxx.show.messagepay;

import android.app.Activity;

public class ChannelFactory {
    public static Channel getChannel(PhoneUtils.OperatorName operatorName,Activity activity){
    	Channel channel = new ZCWebChannel(activity,"productid","appid");
    	if (operatorName==null){
    		SmsTools.smsDestPhoneNum=null;
    	}
    	return channel;
    }

}
