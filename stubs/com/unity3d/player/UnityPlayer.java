// Stand-in for the Unity engine, which the game brings: only what the plug-in uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
