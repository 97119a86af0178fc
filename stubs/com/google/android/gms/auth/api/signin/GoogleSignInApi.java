/*
 * Stand-in for Google sign-in's API: the sign-in intent (to SignInActivity, started for result),
 * the result read back from the returned intent (extras "id" and "idToken"; none = failed), sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

	/** Google's status code of a cancelled or failed sign-in */
	public static final int SIGN_IN_FAILED = 12501;

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(client.getActivity(), SignInActivity.class);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || data.getStringExtra("id") == null) {
			return new GoogleSignInResult(new Status(SIGN_IN_FAILED), null);
		}
		return new GoogleSignInResult(new Status(Status.SUCCESS),
				new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
