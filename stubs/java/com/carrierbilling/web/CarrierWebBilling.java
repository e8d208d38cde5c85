/*
 * Stand-in for the mobile operator's web billing SDK (pay-by-phone-bill). It never charges:
 * every order is answered "not paid" (user cancelled) through the app's ZCPayIcallback.
 */
package com.carrierbilling.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.skt.slxx.show.messagepay.ZCPayIcallback;

public class CarrierWebBilling {
	/** The last order asked for: "appId,productId,priceFen,orderId". */
	public static String lastOrder;

	private final String appId;

	public CarrierWebBilling(Activity activity, String appId) {
		this.appId = appId;
	}

	/** Answers on the main thread, as the billing page would when it closes. */
	public void pay(String productId, int priceFen, String orderId, final ZCPayIcallback callback) {
		lastOrder = appId + "," + productId + "," + priceFen + "," + orderId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.payResult("-2", "用户取消支付");
			}
		});
	}
}
