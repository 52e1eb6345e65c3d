/*
 * Serializable record of one notification, built from the strings read for it.
 */
package com.drabelor.union;

import java.io.Serializable;

/**
 * One notification of the configuration: flag is its id, time the milliseconds after local
 * midnight (dynamic items keep absolute times instead), condition the rules that isConditionOk
 * reads.
 */
public class NotificationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int flag;
	public long time;
	public String condition;
	public String title;
	public String content;

	/**
	 * flag and time go through Integer.parseInt and Long.parseLong, so a null or non-numeric
	 * string throws NumberFormatException and no item is built.
	 */
	public NotificationItem(String flag, String time, String condition, String title, String content) {
		this.flag = Integer.parseInt(flag);
		this.time = Long.parseLong(time);
		this.condition = condition;
		this.title = title;
		this.content = content;
	}
}
