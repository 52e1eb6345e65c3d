/*
 * Robolectric tests that drive MainActivity the way Unity does, starting from the activity
 * UnityTestCase has already launched. Each test calls the activity's public methods or delivers
 * system broadcasts, runs the main looper, and compares what sent() drains with the exact expected
 * text. Alarms, toasts, started activities and the clipboard are read back through Robolectric
 * shadows. sent() empties the message list each time, so every assertion sees only what arrived
 * since the one before it.
 */
package com.drabelor.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends UnityTestCase {

	/**
	 * Robolectric's getNextScheduledAlarm removes the alarm it returns, so each call consumes one
	 * alarm.
	 */
	private ScheduledAlarm nextAlarm() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The detailed state follows the connected flag, CONNECTED or DISCONNECTED, and the subtype is
	 * always 0.
	 */
	private static NetworkInfo network(int type, boolean available, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, available, connected);
	}

	/**
	 * Receivers run on the main looper, so idle() lets them handle the intent before the test
	 * reads sent().
	 */
	private void broadcast(Intent intent) {
		activity.sendBroadcast(intent);
		idle();
	}

	@Test
	public void startReportsPackageInfoAndSchedulesNotifications() {
		// started holds everything sent during launch, drained once in UnityTestCase.launch, so
		// the launch must send exactly this one message.
		assertEquals("Game.BackPackageInfo(1.0|1|@#false)", started);
		ScheduledAlarm alarm = nextAlarm();
		assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The trigger must fall about 2 s after now, within 1 s: a trigger 2300 ms ahead gives
		// |300| < 1000 and passes, while one 3100 ms ahead gives 1100 and fails.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 2000) < 1000);
	}

	@Test
	public void setDebugShowsOrHidesToasts() {
		// With debug off, the update check must show no toast. The SsjjFNSDK used here always
		// answers checkAndUpdateVersion with onNotNewVersion.
		activity.setDebug("false");
		activity.checkUpdate();
		idle();
		assertNull(ShadowToast.getLatestToast());
		// Upper-case "TRUE" must also turn debug on, so the flag has to be read without regard to
		// case, and the not-new-version toast then appears.
		activity.setDebug("TRUE");
		activity.checkUpdate();
		idle();
		assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyToClipboardPutsTheText() {
		activity.copyToClipboard("INVITE-1");
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE-1", cm.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void joinQQGroupStartsTheViewOrReportsFailure() {
		activity.joinQQGroup("k123");
		String uri = shadowOf(activity).getNextStartedActivity().getDataString();
		// The URI must keep this scheme and path and end with the key as the percent-encoded
		// "&k=k123". The URI is also the failure message if the check fails.
		assertTrue(uri, uri.startsWith("mqqopensdkapi://bizAgent/qm/qr?") && uri.endsWith("%26k%3Dk123"));
		// A successful start sends nothing to Unity.
		assertEquals("", sent());
		// From here Robolectric's startActivity throws ActivityNotFoundException when no activity
		// resolves the intent, and the same call must then report JoinQQFailed.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.joinQQGroup("k123");
		assertEquals("Game.JoinQQFailed()", sent());
	}

	@Test
	public void reStartSetsTheRelaunchAlarmBeforeExiting() {
		SecurityManager previous = System.getSecurityManager();
		// checkExit refuses every System.exit so reStart cannot end the test JVM. checkPermission
		// allows everything else, including setting the previous manager back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit refused");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// Drops the notification alarm scheduled at launch, so the alarm read after reStart is
			// the relaunch one.
			nextAlarm();
			activity.reStart();
		} finally {
			System.setSecurityManager(previous);
		}
		ScheduledAlarm alarm = nextAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// The relaunch alarm must be of type RTC, about 100 ms from now, with the same 1 s
		// tolerance as the launch check.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 100) < 1000);
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void batteryWifiAndGsmReportsFollowSetBatteryCreated() {
		// The levels 57 and later 100, both out of 200, must give 28 and 50; this matches level *
		// 100 / scale truncated, e.g. 5700 / 200 = 28.5 → 28.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 200);
		TelephonyManager tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
		// Before SetBatteryCreated, neither the battery broadcast nor CheckWifiState may send
		// anything.
		broadcast(battery);
		activity.CheckWifiState("");
		assertEquals("", sent());

		activity.SetBatteryCreated("");
		// With the SIM absent, only the combined message goes out, with 0 as its second value and
		// no separate GSM message.
		shadowOf(tel).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		activity.CheckWifiState("");
		assertEquals("BatteryWifiMsgReceiver.OnReturnBatteryGsmMsg(28|0)", sent());

		shadowOf(tel).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tel).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
		// With a ready SIM, 20 equals (−73 + 113) / 2, the GSM ASU of −73 dBm, and the GSM message
		// must come before the combined one.
		activity.CheckWifiState("");
		assertEquals("BatteryWifiMsgReceiver.OnReturnGsmMsg(20)\nBatteryWifiMsgReceiver.OnReturnBatteryGsmMsg(28|20)", sent());

		// From here Wi-Fi is connected, and the expected output carries Wi-Fi messages instead of
		// GSM ones.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true, true));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setRssi(-50);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// putExtra changes and returns the same intent, so scale stays 200 and level 100 gives 50,
		// sent straight from the broadcast.
		broadcast(battery.putExtra("level", 100));
		assertEquals("BatteryWifiMsgReceiver.OnReturnBatteryMsg(50)", sent());
		// sent() drains only after both the RSSI broadcast and CheckWifiState, so the Wi-Fi
		// message and the combined message are checked together, in this order.
		broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		activity.CheckWifiState("");
		assertEquals("BatteryWifiMsgReceiver.OnReturnWifiMsg(3)\nBatteryWifiMsgReceiver.OnReturnBatteryWifiMsg(50|3)", sent());
	}

	@Test
	public void connectivityChangesReportTheInternetType() {
		ConnectivityManager cm = connectivity();
		// Three changes in a row: mobile down must give 0, Wi-Fi connected must give 1, and no
		// active network with Wi-Fi down must give 2. All three are drained together at the end,
		// in order.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, false, false));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true, true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true, true));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false, false));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("Game.SetInternetType(0)\nGame.SetInternetType(1)\nGame.SetInternetType(2)", sent());
	}
}
