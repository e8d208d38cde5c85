/*
 * Callback that receives a payment's result code and message.
 */
package com.skt.slxx.show.messagepay;

public interface ZCPayIcallback {
    public void payResult(String code, String msg);
}
