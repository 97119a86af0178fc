/*
 * Unity-facing activity that connects the game to the channel layer. onCreate initialises the
 * channel proxy and registers a user listener, and lifecycle and activity-result calls are
 * forwarded to KZChannelProxy. Public methods such as login, payPurchase, setInfo and exit are the
 * entry points that script code invokes on the current activity. Login state, token and user id
 * come from the GooglePlayPlatform obtained through PlatformFactory. Outcomes are only logged
 * here, except exit, which reports back to Unity with UnitySendMessage.
 */
package com.vellavik.commonsdk.platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.vellavik.commonsdk.KZChannelProxy;
import com.vellavik.commonsdk.KZExitCallback;
import com.vellavik.commonsdk.KZUser;
import com.vellavik.commonsdk.KZUserListener;
import com.vellavik.commonsdk.PayCallBack;
import com.vellavik.commonsdk.utils.KZUtils;
import com.vellavik.commonsdk.utils.PlatformFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KZActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setup runs first, then init, then setUserListener, so the proxy is
        // initialised before a listener is attached to it.
        super.onCreate(savedInstanceState);
        init();
        setUserListener();
    }

    // Android原生方法 这6个方法 在C#里面 如果要调 需要自己拼合 且都有return。
    // 例如: AndroidJavaClass jc = new AndroidJavaClass("com.unity3d.player.UnityPlayer"); AndroidJavaObject jo = jc.GetStatic<AndroidJavaObject>("currentActivity"); jo.Call<string>("getToken");


    /**
     * 获取设备唯一标识符（当前固定返回空字符串）
     */
    public String getIMEI() {
        return "";
    }

    /**
     * 获取MAC地址（当前固定返回空字符串）
     */
    public String getMacAddress() {
        return "";
    }

    /**
     * 判断是否已登陆
     * @return 1 已登陆 0 未登录
     */
    public int isLogin() {
        // The platform is queried on every call, so the result follows its current state: true
        // maps to 1 and false to 0.
        boolean isLogined = PlatformFactory.getInstance(KZActivity.this).getGooglePlayPlatform().isLogined();
        Log.d("KZActivity", "isLogin:" + isLogined);
        return isLogined ? 1 : 0;
    }

    /**
     * 获取登陆Token
     */
    public String getToken() {
        Log.v("GooglePlay", "GETTOKEN");
        // The token comes straight from the GooglePlayPlatform that PlatformFactory holds for this
        // activity, with nothing cached here.
        return PlatformFactory.getInstance(KZActivity.this).getGooglePlayPlatform().getToken();
    }

    /**
     * 获取渠道号
     */
    public String getChannelCode() {
        Log.d("GooglePlay", "GET CHANNEL CODE");
        // Reads the KZGAME_CHANNEL_CODE meta-data entry from the manifest; payPurchase reads the
        // same key to fill the channel argument.
        return KZUtils.getManifestMeta(KZActivity.this, "KZGAME_CHANNEL_CODE");
    }

    /**
     * 获取用户id
     */
    public String getUserId_2() {
        Log.v("GooglePlay", "GETUSERID");
        return PlatformFactory.getInstance(KZActivity.this).getGooglePlayPlatform().getUserId();
    }


    public void init() {
        // The proxy's onCreate runs before its applicationInit, and both receive this activity as
        // context.
        KZChannelProxy.getInstance().onCreate(this);

        KZChannelProxy.getInstance().applicationInit(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded to the proxy only after the superclass resume has run.
        KZChannelProxy.getInstance().onResume(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the proxy without filtering by request code, so whichever
        // component started the request can pick up the result through the proxy.
        KZChannelProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 设置用户监听 登陆、注销 回调
     */
    public void setUserListener() {
        // Registered once from onCreate. Each callback only logs, so login and logout outcomes are
        // not passed on to script code from here.
        KZChannelProxy.getInstance().setUserListener(KZActivity.this, new KZUserListener() {

            @Override
            public void onLogout(String obj) {
                Log.d("onLogout", obj.toString());
            }

            @Override
            public void onLoginSuccess(KZUser user, Object obj) {
                Log.d("onLoginSuccess", obj.toString());
            }

            @Override
            public void onLoginFailed(String errorInfo, Object obj) {
                Log.d("onLoginFailed", errorInfo + "::" + obj);
            }
        });
    }

    @SuppressLint("NewApi")
    public void login(final String clientId, final String[] scopeArray) {
        Log.v("KZActivity", "LOGIN");
        // Both arguments go to the proxy unchanged, and no result is returned to the caller.
        KZChannelProxy.getInstance().login(KZActivity.this, clientId, scopeArray);
    }

    public void logout() {
        Log.v("KZActivity", "LOGOUT");
        // An empty string is passed as the extra logout argument.
        KZChannelProxy.getInstance().logout(KZActivity.this, "");
    }


    /**
     * 支付接口
     *
     * @param productid     产品code
     * @param title         产品名称
     * @param productDesc   产品描述
     * @param count         购买数量
     * @param price         金额
     * @param uid           用户id
     * @param cburl         回调地址
     * @param userdata      透传信息
     */
    public void payPurchase(final String productid, final String title,
                            String productDesc, final String count, final String price,
                            String uid, String cburl, final String userdata) {
        Log.v("KZActivity", "productid:" + productid);

        // The arguments are positional and in a different order from this method's own parameters:
        // price comes first, and the channel code is read from the manifest rather than supplied
        // by the caller. The callback only logs the result message.
        KZChannelProxy.getInstance().pay(KZActivity.this,
                price, title, count,
                userdata,
                cburl, productid,
                productDesc, uid,
                KZUtils.getManifestMeta(KZActivity.this, "KZGAME_CHANNEL_CODE"),
                new PayCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d("pay onSuccess", msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d("pay onFail", msg);
                    }
                });
    }

    /**
     * 进入游戏调用设置扩展信息接口
     *
     * @param roleId    角色id
     * @param roleName  角色名称
     * @param roleLevel 角色等级
     * @param zoneId    服务器id
     * @param zoneName  服务器名称
     * @param balance   货币
     * @param vip       vip等级
     * @param parytName 工会名称
     */
    public void setInfo(final String roleId, final String roleName,
                        final String roleLevel, final String zoneId,
                        final String zoneName, final String balance, final String vip,
                        final String parytName) {

        // These keys match those that KZExtDataListenerImpl.setExtData reads with getString.
        // roleCTime is not included, so that reader falls back to an empty string for it.
        Map<String, String> jsonData = new HashMap<String, String>();
        // _id is fixed, so every report sent from here carries the same event id, enterServer.
        jsonData.put("_id", "enterServer");
        jsonData.put("roleId", roleId);
        jsonData.put("roleName", roleName);
        jsonData.put("roleLevel", roleLevel);
        jsonData.put("zoneId", zoneId);
        jsonData.put("zoneName", zoneName);
        jsonData.put("balance", balance);
        jsonData.put("vip", vip);
        // The caller's parytName parameter is stored under the key partyName.
        jsonData.put("partyName", parytName);

        JSONObject jo = new JSONObject(jsonData);

        KZChannelProxy.getInstance().setExtData(KZActivity.this,
                jo.toString());
    }

    public void exit() {
        // There are two outcomes. When no channel exit UI is supplied, the game exits itself and
        // tells Unity 0; onExit only tells Unity 1.
        KZChannelProxy.getInstance().exit(KZActivity.this, new KZExitCallback() {

            @Override
            public void onNo3rdExiterProvide() {
                Log.d("onExit", "调用游戏的退出界面");
                KZUtils.exitGame(KZActivity.this);

                // After KZUtils.exitGame, this sends the argument 0 to the exit method of the
                // GameObject named VELLAVIK.
                UnityPlayer.UnitySendMessage("VELLAVIK", "exit", "0");
            }

            @Override
            public void onExit() {
                Log.d("onExit", "调用渠道的退出");
                UnityPlayer.UnitySendMessage("VELLAVIK", "exit", "1");
            }
        });
    }

    @SuppressLint("NewApi")
    public void showToast(final String result) {
        // A Toast has to be shown from the UI thread, and calls from script code may arrive on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(KZActivity.this,
                        result, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

}
