// Stand-in for the publisher's SDK (not served by any registry): content to share.
package com.ssjj.fnsdk.core.share;

public class FNShareItem
{
	public String title;
	public String desc;
	public String link;
	public String thumbPath;
	public String imagePath;
	public String text;
	// Set by share to the target list joined by ",".
	public String shareTo;
}
