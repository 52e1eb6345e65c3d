// Stand-in for the publisher's SDK (not served by any registry): channel-specific calls, answered from test hooks.
package com.ssjj.fnsdk.core;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SsjjFNSpecial
{
	private static final SsjjFNSpecial instance = new SsjjFNSpecial();

	// Test hooks; results is keyed by method name.
	public final List<String> calls = new ArrayList<>();
	public final Map<String, SsjjFNParams> invokeResults = new HashMap<>();
	public final Set<String> supportedApis = new HashSet<>();
	public final Map<String, Object> results = new HashMap<>();

	public static SsjjFNSpecial getInstance()
	{
		return instance;
	}

	private void record(String method, Object... args)
	{
		SsjjFNSDK.record(calls, method, args);
	}

	private String stringResult(String method)
	{
		Object value = results.get(method);
		return value == null ? "" : String.valueOf(value);
	}

	private void answerShare(String method, SsjjFNSpecialAdapter.MomoShareListener listener)
	{
		Object value = results.get(method);
		if ("succeed".equals(value))
		{
			listener.onShareSuccess();
		}
		else if ("cancel".equals(value))
		{
			listener.onShareCancel();
		}
		else
		{
			listener.onShareFailed();
		}
	}

	private void answerUserInfo(SsjjFNSpecialAdapter.MomoGetUserInfoListener listener)
	{
		Object value = results.get("momoGetUserInfo");
		if (value != null)
		{
			listener.onGetInfoSuccess((SsjjFNSpecialAdapter.MomoUserInfo) value);
		}
		else
		{
			listener.onGetInfoFailed();
		}
	}

	public boolean isSurportApi(String apiName)
	{
		return supportedApis.contains(apiName);
	}

	public void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener)
	{
		SsjjFNSDK.answer(calls, invokeResults, funcName, params, listener);
	}

	public void qihooRegRealName(Activity activity, SsjjFNSpecialAdapter.QihooRegRealNameListener listener)
	{
		record("qihooRegRealName");
		listener.onCompleted(stringResult("qihooRegRealName"));
	}

	public void qihooQueryAntiAddiction(Activity activity, SsjjFNSpecialAdapter.QihooQueryAntiAddictionListener listener)
	{
		record("qihooQueryAntiAddiction");
		listener.onCompleted(stringResult("qihooQueryAntiAddiction"));
	}

	public void ucShowVipPage(Activity activity, SsjjFNSpecialAdapter.UCShowVipPageListener listener)
	{
		record("ucShowVipPage");
		if (results.get("ucShowVipPage") != null)
		{
			listener.onExitPage();
		}
		else
		{
			listener.onFailed();
		}
	}

	@SuppressWarnings("unchecked")
	public void momoGetFriendList(int authType, SsjjFNSpecialAdapter.MomoFriendListListener listener)
	{
		record("momoGetFriendList", authType);
		Object value = results.get("momoGetFriendList");
		if (value != null)
		{
			listener.onFriendListSuccess((ArrayList<SsjjFNSpecialAdapter.MomoUserInfo>) value);
		}
		else
		{
			listener.onFriendListFailed();
		}
	}

	public void momoGetUserInfo(SsjjFNSpecialAdapter.MomoGetUserInfoListener listener)
	{
		record("momoGetUserInfo");
		answerUserInfo(listener);
	}

	public void momoGetUserInfo(String userId, SsjjFNSpecialAdapter.MomoGetUserInfoListener listener)
	{
		record("momoGetUserInfo", userId);
		answerUserInfo(listener);
	}

	public void momoGetShareWithUiItent(Activity activity, int type, String content, String imageUrl, String callbackId, SsjjFNSpecialAdapter.MomoShareListener listener)
	{
		record("momoGetShareWithUiItent", type, content, imageUrl, callbackId);
		answerShare("momoGetShareWithUiItent", listener);
	}

	public void momoShareToFeed(Activity activity, String content, File imageFile, String callbackId, SsjjFNSpecialAdapter.MomoShareListener listener)
	{
		record("momoShareToFeed", content, imageFile, callbackId);
		answerShare("momoShareToFeed", listener);
	}

	public void momoShareToFriend(Activity activity, String friendId, String content, String callbackId, SsjjFNSpecialAdapter.MomoShareListener listener)
	{
		record("momoShareToFriend", friendId, content, callbackId);
		answerShare("momoShareToFriend", listener);
	}

	public void momoShowUserCenterLogo(Activity activity, int position)
	{
		record("momoShowUserCenterLogo", position);
	}

	public void momoHideUserCenterLogo(Activity activity)
	{
		record("momoHideUserCenterLogo");
	}

	public void momoShowUserCenter(Activity activity)
	{
		record("momoShowUserCenter");
	}

	public void momoFeedback(Activity activity)
	{
		record("momoFeedback");
	}
}
