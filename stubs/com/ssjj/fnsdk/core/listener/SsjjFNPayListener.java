// Stand-in for the publisher's SDK (not served by any registry): result of pay.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNPayListener
{
	void onSucceed();

	void onFailed(String errorMsg);

	void onCancel();
}
