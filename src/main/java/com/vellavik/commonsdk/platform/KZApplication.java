/*
 * Application class that inherits all of its behaviour from PSDKApplication unchanged.
 */
package com.vellavik.commonsdk.platform;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class KZApplication extends PSDKApplication {
}
