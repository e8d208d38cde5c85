package com.skt.slxx.show.wx;

import java.util.Random;

import android.app.Activity;

import com.skt.slxx.show.messagepay.Channel;
import com.skt.slxx.tools.ToastUtils;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay: builds the order, hands a PayReq to WeChat and tells the user the outcome.
 */
public class WXPayUtils {
	// The app's registration with WeChat pay (app id and merchant id).
	public static final String APP_ID = "wx5c1d0a7e2f3b4c6d";
	public static final String PARTNER_ID = "1230000001";

	private final Activity activity;
	private final String notifyUrl;
	private final IWXAPI api;

	public WXPayUtils(Activity activity, String notifyUrl) {
		this.activity = activity;
		this.notifyUrl = notifyUrl;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
	}

	/**
	 * body: what is bought; price: yuan as text ("4", "10"); extra: returned with the answer.
	 */
	public void pay(String body, String price, String extra) {
		if (!api.isWXAppInstalled()) {
			ToastUtils.showToast(activity, "您未安装微信，暂无法使用微信支付");
			return;
		}
		int fen;
		try {
			fen = (int) Math.round(Double.parseDouble(price) * 100);
		} catch (Exception e) {
			fen = 0;
		}
		if (fen <= 0) {
			ToastUtils.showToast(activity, "支付金额有误");
			return;
		}
		api.registerApp(APP_ID);

		String orderId = System.currentTimeMillis() + "" + (1000 + new Random().nextInt(9000));
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = orderId;
		req.nonceStr = Long.toHexString(new Random().nextLong());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// The order goes along so the answer can be matched to it.
		req.extData = "out_trade_no=" + orderId + "&body=" + body + "&total_fee=" + fen
				+ "&notify_url=" + notifyUrl + "&attach=" + (extra == null ? "" : extra);

		final Channel.Result result = new Channel.Result(activity);
		api.setEventHandler(new IWXAPIEventHandler() {
			@Override
			public void onResp(BaseResp resp) {
				result.payResult(resp.errCode == BaseResp.ERR_OK ? Channel.PAY_OK : String.valueOf(resp.errCode),
						resp.errStr);
			}
		});
		if (!api.sendReq(req)) {
			ToastUtils.showToast(activity, "无法启动微信支付");
		}
	}
}
