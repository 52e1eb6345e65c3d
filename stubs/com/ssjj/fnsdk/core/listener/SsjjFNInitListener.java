// Stand-in for the publisher's SDK (not served by any registry): result of init.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNInitListener
{
	void onSucceed();

	void onFailed(String msg);
}
