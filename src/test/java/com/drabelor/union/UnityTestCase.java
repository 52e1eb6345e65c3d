/*
 * Base for the Robolectric tests. Before each test it clears the SsjjFNSDK state and the recorded
 * Unity messages, registers "Game" (the prefix of the expected messages) and fully launches
 * MainActivity. It keeps the launch messages in started, so every later sent() sees only what a
 * test step caused.
 */
package com.drabelor.union;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity as Robolectric does, with a fresh SDK stand-in, and reads what reaches Unity. */
public abstract class UnityTestCase {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/** What reached Unity during the start. */
	protected String started;

	@Before
	public void launch() {
		SsjjFNSDK.reset();
		UnityPlayer.messages.clear();
		AndroidCallbackUnity.getInstance().Init("Game");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		started = sent();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages sent to Unity since the last call, each as "gameObject.method(message)". */
	protected static String sent() {
		return drain(UnityPlayer.messages);
	}

	/** Runs the main looper, then returns the lines of the list joined by "\n" and clears it. */
	protected static String drain(List<String> lines) {
		// Runs posted work first, such as the init answer SsjjFNSDK posts to the main looper, so
		// that work's messages are included.
		idle();
		String all = String.join("\n", lines);
		lines.clear();
		return all;
	}
}
