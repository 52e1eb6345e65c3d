// Stand-in for the publisher's SDK (not served by any registry): choice made in the exit dialog.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNExitDialogListener
{
	void onExit();

	void onCancel();
}
