package com.vellavik.commonsdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The application as Robolectric installs it for tests and launchers (it takes a class named Test + the manifest's
 * application): like a package installed on a device, it is signed, which GooglePlayPlatform.getSHA1 reads.
 */
public class TestKZApplication extends KZApplication {

	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[] { new Signature("00") };
		super.onCreate();
	}
}
