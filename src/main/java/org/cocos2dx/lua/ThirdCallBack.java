/*
 * Receives login and logout events and hands them to Lua functions on the GL thread through
 * Cocos2dxLuaJavaBridge, using the function ids given at construction. An id of -1 means no Lua
 * function is set, and the event is only logged. The Facebook variants also treat id 999 as a
 * share request: they share title, desc, url and img, or skip sharing on failure. Then they clear
 * those fields and set all three ids to -1, so later events on this object reach no Lua function.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.vellavik.commonsdk.KZUser;
import com.vellavik.commonsdk.KZUserListener;
import com.zennobex.android.kzsdkjava.KZJAVAPlatform;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ThirdCallBack implements KZUserListener {
	public AppActivity context = null;

	private int loginLuaFunctionID = -1;
	private int loginFailLuaFunctionID  = -1;
	private int logoutLuaFunctionID = -1;

	public String title ="";
	public String desc = "";
	public String url = "";
	/**
	 * Share content, read only by onFBLoginSuccess when the login id is 999.
	 */
	public String img = "";

	public ThirdCallBack(AppActivity context,int loginFunID,int failFunID,
						 int logoutFunID){
		this.context = context;
		this.loginLuaFunctionID = loginFunID;
		this.loginFailLuaFunctionID = failFunID;
		this.logoutLuaFunctionID = logoutFunID;

	}

	@Override
	public void onLoginSuccess(KZUser user, Object paramObject) {
		// KZJAVAPlatform sets its login flag before relaying success, so through that path isLogin
		// returns 1 and the real token is kept. "nothing" is sent only when the flag is 0.
		String token = user.getToken();
		if(0 == KZJAVAPlatform.getInstance().isLogin()){
			token = "nothing";
		}

		if(-1 == loginLuaFunctionID ){
			Log.d("cocos", "login callback will not fired");
		}else{
			Log.d("cocos", "login fired, will real fired in OpenGL after onResume()");
			final String newToken = token;
			// Copied into finals for the Runnable. The Lua call is queued to the GL thread, not
			// run on the caller's thread.
			final int loginLuaFunctionID = this.loginLuaFunctionID;
			context.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Log.d("cocos", "login fired in OpenGL");
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginLuaFunctionID, newToken);
				}
			});
		}
	}

	@Override
	public void onLoginFailed(String paramString, Object paramObject) {
		if(-1 == loginFailLuaFunctionID ){
			Log.d("cocos", "loginFail will not fired");
		}else{
			Log.d("cocos", "loginFail fired");
			final int loginFailLuaFunctionID = this.loginFailLuaFunctionID;
			context.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					// Lua gets only the fixed string "nothing"; the failure text is not forwarded.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFailLuaFunctionID, "nothing");
				}
			});
		}
	}
	@Override
	public void onLogout(String paramObject) {
		if(-1 == logoutLuaFunctionID ){
			Log.d("cocos", "logout will not fired");
		}else{
			Log.d("cocos", "logout fired");
			final int logoutLuaFunctionID = this.logoutLuaFunctionID;
			context.runOnGLThread(new Runnable() {
				@Override
				public void run () {
					// Lua gets "nothing", not the logout argument.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutLuaFunctionID, "nothing");
				}
			});
		}
	}

	public void onFBLoginSuccess (String token, Object paramObject) {
		if(-1 == loginLuaFunctionID ){
			Log.d("cocos", "login callback will not fired");
		}else if(loginLuaFunctionID == 999){
			Log.d("cocos", "login sucess fb share");
			ThirdSDK.fbShare(title,desc,url,img);
			title = desc = url = img = "";
			loginLuaFunctionID = loginFailLuaFunctionID = logoutLuaFunctionID  = -1;
		}else{
			Log.d("cocos", "login fired, will real fired in OpenGL after onResume()");
			final String newToken = token;
			final int loginLuaFunctionID = this.loginLuaFunctionID;
			context.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Log.d("cocos", "login fired in OpenGL");
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginLuaFunctionID, newToken);
				}
			});
		}
	}

	public void onFBLoginFailed (String paramString, Object paramObject) {
		if(-1 == loginFailLuaFunctionID ){
			Log.d("cocos", "loginFail will not fired");
		}else if(loginFailLuaFunctionID == 999){
			Log.d("cocos", "logfailed fb share");
			// Failure in share mode drops the share and resets state as on success, so nothing is
			// shared.
			title = desc = url = img = "";
			loginLuaFunctionID = loginFailLuaFunctionID = logoutLuaFunctionID  = -1;
		}else{
			Log.d("cocos", "loginFail fired");
			final int loginFailLuaFunctionID = this.loginFailLuaFunctionID;
			context.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFailLuaFunctionID, "nothing");
				}
			});
		}
	}

	/**
	 * Facebook logout is ignored; no Lua function is called.
	 */
	public void onFBLogout (String paramObject) {

	}
}
