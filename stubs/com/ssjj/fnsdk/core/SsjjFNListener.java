// Stand-in for the publisher's SDK (not served by any registry): callback for invoke calls.
package com.ssjj.fnsdk.core;

public interface SsjjFNListener
{
	void onCallback(int errCode, String errMsg, SsjjFNParams data);
}
