/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), only the pay calls the app
 * makes. It never charges: every PayReq is answered "not paid" (ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
	public String errStr;
	/** The request's extData, echoed back. */
	public String extData;
}
