/*
 * Holds one process-wide sender that forwards a method name and a string to a Unity game object
 * through UnityPlayer.UnitySendMessage; Init must set that object's name before any Callback can
 * reach it.
 */
package com.drabelor.union;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the game object that Unity named through setAndroidCallbackUnityObjectName.
 */
public class AndroidCallbackUnity {

	private static final AndroidCallbackUnity instance = new AndroidCallbackUnity();
	private String gameObjectName;

	public static AndroidCallbackUnity getInstance()
	{
		return instance;
	}

	public void Init(String gameObjectName)
	{
		this.gameObjectName = gameObjectName;
	}

	public void Callback(String method, String message)
	{
		UnityPlayer.UnitySendMessage(gameObjectName, method, message);
	}
}
