// Stand-in for the Unity engine, which is not rebuilt: keeps the current activity and prints and
// keeps each message that the Android side sends to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message as "gameObject.method(message)", in the order sent. */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Unlike Unity, this delivers nothing to a game object; the line is only printed and kept.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		messages.add(line);
		System.out.println("Unity <- " + line);
	}
}
