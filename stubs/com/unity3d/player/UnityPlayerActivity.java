/*
 * Stand-in for the Unity engine's UnityPlayerActivity (a host that is not rebuilt): the
 * activity Unity's player runs in. A FragmentActivity here, as GooglePlayPlatform casts
 * the activity it is given; the game's C# side is played by a launcher or a test.
 */
package com.unity3d.player;

import android.support.v4.app.FragmentActivity;

public class UnityPlayerActivity extends FragmentActivity {
}
