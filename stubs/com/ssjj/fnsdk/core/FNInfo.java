// Stand-in for the publisher's SDK (not served by any registry): channel info, set by tests.
package com.ssjj.fnsdk.core;

public class FNInfo
{
	// Test hooks; "" until set.
	public static String syChannel = "";
	public static String rawFNPid = "";
	public static String rawFNPTag = "";
	public static String fnPid = "";

	public static String getSYChannel()
	{
		return syChannel;
	}

	public static String getRawFNPid()
	{
		return rawFNPid;
	}

	public static String getRawFNPTag()
	{
		return rawFNPTag;
	}

	public static String getFNPid()
	{
		return fnPid;
	}
}
