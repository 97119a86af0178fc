/*
 * Stand-in for the Unity engine's UnityPlayer (a host that is not rebuilt):
 * UnitySendMessage hands a message to a method of a GameObject of the game's C# side;
 * here it prints it and keeps it, so a run shows what the game would receive.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** what the C# side received, oldest first: "object.method(message)" */
	public static final List<String> received = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message) {
		String m = object + "." + method + "(" + message + ")";
		synchronized (received) {
			received.add(m);
		}
		System.out.println("[unity] " + m);
	}
}
