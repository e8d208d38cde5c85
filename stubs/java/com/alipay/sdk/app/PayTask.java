/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. It never charges: every order is
 * answered "not paid" (resultStatus 6001, user cancelled), in the SDK's result format.
 * Only a test may set paid = true, from test code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Tests only: answer orders as paid. Main code never sets it. */
	public static boolean paid;
	/** The last order string asked for. */
	public static String lastOrder;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Like the SDK: blocks, so call it off the main thread; returns the result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrder = orderInfo;
		if (paid && activity != null && orderInfo != null && orderInfo.contains("total_fee=")) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
