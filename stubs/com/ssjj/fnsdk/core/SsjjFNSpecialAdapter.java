// Stand-in for the publisher's SDK (not served by any registry): listeners and data for channel calls.
package com.ssjj.fnsdk.core;

import java.util.ArrayList;

public class SsjjFNSpecialAdapter
{
	public interface QihooRegRealNameListener
	{
		void onCompleted(String msg);
	}

	public interface QihooQueryAntiAddictionListener
	{
		void onCompleted(String isAdult);
	}

	public interface UCShowVipPageListener
	{
		void onExitPage();

		void onFailed();
	}

	public interface MomoFriendListListener
	{
		void onFriendListSuccess(ArrayList<MomoUserInfo> friendList);

		void onFriendListFailed();
	}

	public interface MomoGetUserInfoListener
	{
		void onGetInfoSuccess(MomoUserInfo userInfo);

		void onGetInfoFailed();
	}

	public interface MomoShareListener
	{
		void onShareSuccess();

		void onShareFailed();

		void onShareCancel();
	}

	public static class MomoUserInfo
	{
		public String name;

		public MomoUserInfo(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}
}
