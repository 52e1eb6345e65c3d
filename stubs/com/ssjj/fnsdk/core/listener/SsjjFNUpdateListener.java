// Stand-in for the publisher's SDK (not served by any registry): outcomes of the version check.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNUpdateListener
{
	void onNotSDCard();

	void onNotNewVersion();

	void onNormalUpdateLoading();

	void onNetWorkError();

	void onForceUpdateLoading();

	void onException(String exception);

	void onCheckVersionFailure();

	void onCancelNormalUpdate();

	void onCancelForceUpdate();
}
