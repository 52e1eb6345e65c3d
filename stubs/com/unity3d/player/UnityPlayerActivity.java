// Stand-in for the Unity engine, which is not rebuilt: the activity that hosts the game, made the
// current activity before its subclass's onCreate goes on.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	/**
	 * Unlike Unity's activity, this starts no player and shows no game view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
