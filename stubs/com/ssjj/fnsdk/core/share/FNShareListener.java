// Stand-in for the publisher's SDK (not served by any registry): result of share.
package com.ssjj.fnsdk.core.share;

public interface FNShareListener
{
	void onSucceed(FNShareItem item);

	void onFail(FNShareItem item, String errMsg);

	void onCancel(FNShareItem item);
}
