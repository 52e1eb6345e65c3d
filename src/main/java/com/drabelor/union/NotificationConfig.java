/*
 * Serializable holder for the list of notification items, so the whole configuration can travel as
 * one intent extra.
 */
package com.drabelor.union;

import java.io.Serializable;
import java.util.List;

/**
 * The loaded notification configuration, kept in the service's intent as a Serializable extra.
 */
public class NotificationConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<NotificationItem> notificationList;
}
