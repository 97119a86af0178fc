/*
 * Stand-in for Google Play services' sign-in entry points (com.google.android.gms.auth.api.Auth).
 * Google sign-in is an outside service: the stand-in starts its sign-in screen for a result and
 * reads the account back from the intent that returns; only the members the SDK calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
