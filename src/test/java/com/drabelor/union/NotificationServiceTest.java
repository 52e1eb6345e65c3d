/*
 * Drives NotificationService.onHandleIntent at fixed clock times and reads back the alarm it
 * schedules, the notifications it posts and the files it writes. Each run sets the clock, handles
 * one intent and captures the next alarm's intent. That intent's extras carry firstLoginTime,
 * lastCheckTime and offTime to the following run. shown() reports and clears the posted ids, so
 * each assertion sees one run's notifications. Configuration files written under the files dir
 * take the place of the bundled ones.
 */
package com.drabelor.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Drives the check on a set clock: the package is instrumented so the service reads Robolectric's time. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drabelor.union")
public class NotificationServiceTest extends UnityTestCase {

	/**
	 * One hour in milliseconds; base item times are offsets from local midnight.
	 */
	private static final long HOUR = 3600000L;
	private NotificationService service;
	private ScheduledAlarm alarm;

	@Before
	public void start() {
		service = Robolectric.setupService(NotificationService.class);
		// By default another app is on top, so the game counts as away.
		top("other.app");
	}

	/** Local time on 2022-01-d; the 15th is a Saturday. */
	private static long at(int d, int h, int m) {
		// GregorianCalendar months are zero-based, so 0 is January; the result uses the default
		// time zone.
		return new GregorianCalendar(2022, 0, d, h, m).getTimeInMillis();
	}

	private void top(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, "A");
		// Only the top activity's package matters here; its class name is arbitrary.
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(t));
	}

	private Intent later(long first, long last, long off) {
		// Builds a follow-up intent carrying the state a previous run hands on, without any
		// configuration.
		return new Intent(service, NotificationService.class).putExtra("firstLoginTime", first)
				.putExtra("lastCheckTime", last).putExtra("offTime", off);
	}

	/** Runs at now and returns the intent of the alarm it set. */
	private Intent run(long now, Intent in) {
		SystemClock.setCurrentTimeMillis(now);
		service.onHandleIntent(in);
		// getNextScheduledAlarm also takes that alarm off the shadow's list, so each run reads the
		// alarm it set itself.
		alarm = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Ids shown since the last call. */
	private String shown() {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		TreeSet<Integer> ids = new TreeSet<>();
		for (StatusBarNotification n : nm.getActiveNotifications())
			ids.add(n.getId());
		// Cancelling everything makes the next call see only notifications posted after this one.
		nm.cancelAll();
		return ids.toString();
	}

	private static String item(int flag, long time, String cond) {
		// The title is T plus the flag, so a posted notification can be matched to its item.
		return "<i flag=\"" + flag + "\" time=\"" + time + "\" condition=\"" + cond + "\" title=\"T" + flag + "\" content=\"C\"/>";
	}

	private void write(String path, String text) throws Exception {
		File f = new File(service.getFilesDir(), path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private String read(String name) throws Exception {
		return Files.readString(new File(service.getFilesDir(), name).toPath());
	}

	@Test
	public void firstRunRecordsLoginAndSchedulesOnFiveMinuteGrid() throws Exception {
		// 20500 ms past 12:03 is 12:03:20.5; the next five-minute mark is 12:05, and the alarm is
		// set one second after it.
		long now = at(15, 12, 3) + 20500;
		Intent next = run(now, new Intent(service, NotificationService.class).putExtra("notificationConfig", new NotificationConfig()));
		assertEquals(String.valueOf(now), read("firstLoginTime.txt"));
		assertEquals(now, next.getLongExtra("firstLoginTime", 0));
		assertEquals(now, next.getLongExtra("lastCheckTime", 0));
		assertFalse(next.hasExtra("notificationConfig"));
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(at(15, 12, 5) + 1000, alarm.triggerAtTime);
		// a later login keeps the recorded time; exactly on the grid waits a full step
		next = run(at(15, 12, 10), new Intent(service, NotificationService.class));
		assertEquals(now, next.getLongExtra("firstLoginTime", 0));
		assertEquals(at(15, 12, 15) + 1000, alarm.triggerAtTime);
		assertEquals("[]", shown());
	}

	@Test
	public void laterRunShowsDueBaseItemsOnlyWhenAway() throws Exception {
		long now = at(15, 20, 0);
		// day 2, long offline, Saturday: every bundled condition holds
		Intent in = later(at(14, 9, 0), at(15, 8, 0), 5);
		top(service.getPackageName());
		// With the game itself on top, nothing is shown, offTime resets to 0 and lastCheckTime
		// moves to now.
		Intent next = run(now, in);
		assertEquals("[]", shown());
		assertEquals(0, next.getLongExtra("offTime", -1));
		assertEquals(now, next.getLongExtra("lastCheckTime", 0));
		// a locked screen counts as away
		shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		run(now, later(at(14, 9, 0), at(15, 8, 0), 5));
		// In the window from 8:00 to 20:00, bundled items 1 to 4 are due; from 12:00 only 3 and 4
		// remain.
		assertEquals("[1, 2, 3, 4]", shown());
		shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
		top("other.app");
		// window (12:00, 20:00]
		run(now, later(at(14, 9, 0), at(15, 12, 0), 5));
		assertEquals("[3, 4]", shown());
		activity.updateShieldFile(4, true);
		run(now, later(at(14, 9, 0), at(15, 12, 0), 5));
		// Shielding flag 4 keeps it from showing even though it is due.
		assertEquals("[3]", shown());
		// a copy in the files dir wins; dynamic items use absolute times
		write("res/notification/base.xml", "<n>" + item(7, 19 * HOUR + 1800000, "") + "</n>");
		write("res/notification/dynamic.xml", "<n>" + item(8, at(15, 19, 59), "") + item(9, at(14, 19, 30), "")
				+ item(5, at(15, 20, 1), "") + item(4, at(15, 19, 30), "") + "</n>");
		// Base item 7 at 19:30 is in the window. Of the dynamic items, 8 at 19:59 is due, 9 is a
		// day early, 5 is after now, and 4 is still shielded.
		run(now, later(at(14, 9, 0), at(15, 12, 0), 5));
		Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		// The notification's when is the item's due time, not the time of the run.
		assertEquals("T7|C|" + at(15, 19, 30), n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|" + n.when);
		assertEquals("[7, 8]", shown());
	}

	@Test
	public void conditionsDecideWhichDueItemsShow() throws Exception {
		String[] conds = {"", "day:2", "day:1", "day:3", "off:2,-", "off:4,-", "off:-,4", "off:-,2", "off:3,3",
				"week:6,7", "week:1,2", "day:2#off:4,-", "day:2#off:2,-"};
		StringBuilder x = new StringBuilder("<n>");
		for (int k = 0; k < conds.length; k++)
			x.append(item(10 + k, 11 * HOUR, conds[k]));
		write("res/notification/base.xml", x + "</n>");
		long now = at(15, 12, 0);
		// day 2 (login late yesterday), three hours away
		run(now, later(at(14, 23, 59), at(15, 10, 0), now - 3 * HOUR));
		// off:a,b needs the hours away to lie between a and b inclusive, with - leaving a side
		// open, and # joins conditions that must all hold. So three hours passes off:2,-, off:-,4
		// and off:3,3, but not off:4,- or off:-,2.
		assertEquals("[10, 11, 14, 16, 18, 19, 22]", shown());
		// day 1, first seen away now
		Intent next = run(now, later(at(15, 0, 0), at(15, 10, 0), 0));
		// An offTime of 0 makes the run start counting absence from now, so zero hours passes only
		// the upper bounds.
		assertEquals("[10, 12, 16, 17, 19]", shown());
		assertEquals(now, next.getLongExtra("offTime", 0));
	}

	@Test
	public void weekDaysCountFromMondayWhereTheWeekStartsThere() throws Exception {
		Locale saved = Locale.getDefault();
		// With Monday first, Saturday is day 6. The numbers in week are a list, not a range, so
		// week:6 holds and week:1,7 does not.
		Locale.setDefault(Locale.GERMANY);
		try {
			write("res/notification/base.xml", "<n>" + item(30, 11 * HOUR, "week:6") + item(31, 11 * HOUR, "week:1,7") + "</n>");
			run(at(15, 12, 0), later(at(14, 9, 0), at(15, 10, 0), 5));
			assertEquals("[30]", shown());
		} finally {
			// Restores the default locale so later tests see the usual one.
			Locale.setDefault(saved);
		}
	}

	@Test
	public void updateShieldFileRewritesInPlaceOrAppends() throws Exception {
		activity.updateShieldFile(3, true);
		activity.updateShieldFile(5, true);
		activity.updateShieldFile(3, false);
		// Each flag keeps one entry, rewritten in place; true is stored as 0 and false as 1.
		assertTrue(read("flagShieldfile.txt").endsWith("#3:1#5:0"));
		write("res/notification/base.xml", "<n>" + item(3, 11 * HOUR, "") + item(5, 11 * HOUR, "") + item(6, 11 * HOUR, "") + item(0, 13 * HOUR, "") + "</n>");
		// flag 0 waits for its time like any other
		run(at(15, 12, 0), later(at(14, 9, 0), at(15, 10, 0), 5));
		// 5 is shielded, and 0 is due at 13:00, after the 12:00 run.
		assertEquals("[3, 6]", shown());
	}
}
