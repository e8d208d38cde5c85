/*
 * Empty marker interface with no methods.
 */
package com.skt.slxx.show;

public interface FragmentCallBack {
}
