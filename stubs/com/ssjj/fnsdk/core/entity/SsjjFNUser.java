// Stand-in for the publisher's SDK (not served by any registry): the signed-in account.
package com.ssjj.fnsdk.core.entity;

public class SsjjFNUser
{
	public String name;
	public String uid;
	public String ext;

	public SsjjFNUser(String name, String uid, String ext)
	{
		this.name = name;
		this.uid = uid;
		this.ext = ext;
	}
}
