/*
 * Stand-in for the mobile operator's web billing SDK (pay-by-phone-bill). It never charges:
 * every order is answered "not paid" (user cancelled) through the app's ZCPayIcallback.
 * Only a test may set paid = true, from test code.
 */
package com.carrierbilling.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.skt.slxx.show.messagepay.ZCPayIcallback;

public class CarrierWebBilling {
	/** Tests only: answer orders as paid. Main code never sets it. */
	public static boolean paid;
	/** The last order asked for: "appId,productId,priceFen,orderId". */
	public static String lastOrder;

	private final Activity activity;
	private final String appId;

	public CarrierWebBilling(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	/** Answers on the main thread, as the billing page would when it closes. */
	public void pay(String productId, int priceFen, String orderId, final ZCPayIcallback callback) {
		lastOrder = appId + "," + productId + "," + priceFen + "," + orderId;
		final boolean ok = paid && priceFen > 0 && activity != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.payResult("0", "支付成功");
				} else {
					callback.payResult("-2", "用户取消支付");
				}
			}
		});
	}
}
