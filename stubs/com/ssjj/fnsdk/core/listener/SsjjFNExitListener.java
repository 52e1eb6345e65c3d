// Stand-in for the publisher's SDK (not served by any registry): called once exit has released the SDK.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNExitListener
{
	void onCompleted();
}
