// Stand-in for the publisher's SDK (not served by any registry): string map passed to invoke calls.
package com.ssjj.fnsdk.core;

import java.util.HashMap;

public class SsjjFNParams extends HashMap<String, String>
{
	public void add(String key, String value)
	{
		put(key, value);
	}

	public void addObj(String key, Object value)
	{
		put(key, String.valueOf(value));
	}
}
