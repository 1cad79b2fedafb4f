// Stand-in for the Unity engine's UnityPlayer, which is not served here: only the member that
// this library reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The running game's activity; UnityPlayerActivity sets it in onCreate. */
    public static Activity currentActivity;
}
