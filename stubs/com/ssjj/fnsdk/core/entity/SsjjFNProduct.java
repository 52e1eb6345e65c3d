// Stand-in for the publisher's SDK (not served by any registry): order data passed to pay.
package com.ssjj.fnsdk.core.entity;

public class SsjjFNProduct
{
	public String uid;
	public String productName;
	public String productDesc;
	public String price;
	public String productCount;
	public int rate;
	public String productId;
	public String coinName;
	public String callbackInfo;
	public String serverId;
	public String roleId;
	public String roleName;
	public String level;
}
