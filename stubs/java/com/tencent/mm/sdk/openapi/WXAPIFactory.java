/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), only the pay calls the app
 * makes. It never charges: every PayReq is answered "not paid" (ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WXAPIFactory {
	/** The last request handed to WeChat. */
	public static PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;
		private IWXAPIEventHandler handler;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			if (id == null || !isWXAppInstalled()) {
				return false;
			}
			appId = id;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public void setEventHandler(IWXAPIEventHandler h) {
			handler = h;
		}

		@Override
		public boolean sendReq(final PayReq req) {
			if (req == null || !req.checkArgs() || !isWXAppInstalled() || !req.appId.equals(appId)) {
				return false;
			}
			lastReq = req;
			final IWXAPIEventHandler h = handler;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (h == null) {
						return;
					}
					BaseResp resp = new BaseResp();
					resp.errCode = BaseResp.ERR_USER_CANCEL;
					resp.errStr = "用户取消";
					resp.extData = req.extData;
					h.onResp(resp);
				}
			});
			return true;
		}
	}
}
