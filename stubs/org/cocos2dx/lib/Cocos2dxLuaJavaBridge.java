/*
 * Stand-in for cocos2d-x's Cocos2dxLuaJavaBridge (a host that is not rebuilt): its native
 * callLuaFunctionWithString calls the game's Lua function of that id with the value; here
 * it prints and keeps what Lua would receive, with the thread it came on.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	/** what Lua received, oldest first: "functionId:value@thread" */
	public static final List<String> received = new ArrayList<String>();

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		String m = luaFunctionId + ":" + value + "@" + Thread.currentThread().getName();
		synchronized (received) {
			received.add(m);
		}
		System.out.println("[lua] " + m);
	}
}
