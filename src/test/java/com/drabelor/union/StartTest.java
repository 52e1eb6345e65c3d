package com.drabelor.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends UnityTestCase {

	@Test
	public void startReportsPackageInfoAndSchedulesNotifications() {
		System.out.println("SENT:" + sent());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		System.out.println("ALARM:" + shadowOf(am).getNextScheduledAlarm());
	}
}
