/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. It never charges: every order is
 * answered "not paid" (resultStatus 6001, user cancelled), in the SDK's result format.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The last order string asked for. */
	public static String lastOrder;

	public PayTask(Activity activity) {
	}

	/** Like the SDK: blocks, so call it off the main thread; returns the result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrder = orderInfo;
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
