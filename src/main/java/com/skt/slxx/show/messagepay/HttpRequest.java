package com.skt.slxx.show.messagepay;

import com.skt.slxx.tools.Tool;

/**
 * 短信验证码等接口的表单 POST
 */
public class HttpRequest {

	/**
	 * 返回应答文本（形如 "200,ok"）；网络失败时返回 "-1,网络异常"，调用方 split 不会出错
	 */
	public static String sendPost(String url, String params) {
		String reply = Tool.postHttpJsonByurlconnection(url, params);
		return reply == null ? "-1,网络异常" : reply.trim();
	}
}
