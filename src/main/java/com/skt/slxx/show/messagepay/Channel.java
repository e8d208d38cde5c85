package com.skt.slxx.show.messagepay;

import android.content.Context;

import com.skt.slxx.MyAppData;
import com.skt.slxx.tools.ToastUtils;

/**
 * A payment route. pay() starts a payment of price yuan; the outcome comes back through a
 * ZCPayIcallback, usually a Channel.Result.
 */
public abstract class Channel {

	/** Code of a completed payment; any other code means nothing was paid. */
	public static final String PAY_OK = "0";

	public abstract void pay(int price, Context context);

	/**
	 * The app's answer to every route: tells the user, and after a completed payment reloads
	 * the user from the server so gold and isVip show what was bought.
	 */
	public static class Result implements ZCPayIcallback {
		private final Context context;

		public Result(Context context) {
			this.context = context;
		}

		@Override
		public void payResult(String code, String msg) {
			if (PAY_OK.equals(code)) {
				ToastUtils.showToast(context, "支付成功");
				MyAppData.getInst().loadUserInfo();
			} else {
				ToastUtils.showToast(context, "支付未完成：" + (msg == null ? code : msg));
			}
		}
	}
}
