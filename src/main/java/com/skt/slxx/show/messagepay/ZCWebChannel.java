package com.skt.slxx.show.messagepay;

import android.app.Activity;
import android.content.Context;

import com.carrierbilling.web.CarrierWebBilling;

/**
 * Carrier web billing: the price goes on the phone bill through the operator's billing page.
 */
public class ZCWebChannel extends Channel {
	private final Activity activity;
	private final String productId;
	private final String appId;

	public ZCWebChannel(Activity activity, String productId, String appId) {
		this.activity = activity;
		this.productId = productId;
		this.appId = appId;
	}

	@Override
	public void pay(int price, Context context) {
		// Order number: app id, product and time, unique per tap.
		String orderId = appId + "_" + productId + "_" + System.currentTimeMillis();
		// The billing service counts in fen.
		new CarrierWebBilling(activity, appId).pay(productId, price * 100, orderId,
				new Result(context != null ? context : activity));
	}
}
