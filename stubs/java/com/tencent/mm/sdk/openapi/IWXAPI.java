/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), only the pay calls the app
 * makes. It never charges: every PayReq is answered "not paid" (ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** True when the WeChat app (package com.tencent.mm) is installed. */
	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when WeChat is missing or the app is not registered. */
	boolean sendReq(PayReq req);

	/**
	 * Where WeChat's answer goes. (The real SDK delivers it to the app's wxapi entry activity,
	 * which passes it on with handleIntent.)
	 */
	void setEventHandler(IWXAPIEventHandler handler);
}
