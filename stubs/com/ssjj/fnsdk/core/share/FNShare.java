// Stand-in for the publisher's SDK (not served by any registry): records share calls and answers from test hooks.
package com.ssjj.fnsdk.core.share;

import android.app.Activity;

import com.ssjj.fnsdk.core.SsjjFNSDK;

import java.util.ArrayList;
import java.util.List;

public class FNShare
{
	private static final FNShare instance = new FNShare();

	// Test hooks; result is "succeed", "cancel", or anything else for a failure.
	public final List<String> calls = new ArrayList<>();
	public final List<String> surportList = new ArrayList<>();
	public FNShareItem lastItem;
	public String result;

	public static FNShare getInstance()
	{
		return instance;
	}

	private void record(String method, Object... args)
	{
		SsjjFNSDK.record(calls, method, args);
	}

	public void init(Activity activity)
	{
		record("init");
	}

	public List<String> getSurportList()
	{
		return surportList;
	}

	public void share(Activity activity, List<String> shareTo, FNShareItem item, FNShareListener listener)
	{
		record("share", shareTo, item.title);
		item.shareTo = String.join(",", shareTo);
		lastItem = item;
		if ("succeed".equals(result))
		{
			listener.onSucceed(item);
		}
		else if ("cancel".equals(result))
		{
			listener.onCancel(item);
		}
		else
		{
			listener.onFail(item, "share failed");
		}
	}

	public void release(Activity activity)
	{
		record("release");
	}
}
