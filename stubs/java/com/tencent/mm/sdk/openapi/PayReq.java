/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), only the pay calls the app
 * makes. It never charges: every PayReq is answered "not paid" (ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	public boolean checkArgs() {
		return appId != null && appId.length() > 0 && prepayId != null && prepayId.length() > 0
				&& nonceStr != null && timeStamp != null && packageValue != null;
	}
}
