/*
 * Stand-in for the MyCard payment SDK's Application (billing SDK, not rebuilt):
 * a plain Application that the game's KZApplication extends.
 */
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
