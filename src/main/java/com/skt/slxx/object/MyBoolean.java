/*
 * Mutable boolean box, so a flag can be shared and changed by reference.
 */
package com.skt.slxx.object;

public class MyBoolean{
	
	public MyBoolean(boolean bool)
	{
		this.bool = bool;
	}
	public boolean bool;
	
}
