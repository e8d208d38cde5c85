/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), only the pay calls the app
 * makes. It never charges: every PayReq is answered "not paid" (ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
