/* Stand-in for Google Play services' client: the activity it is managed on and the sign-in options. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	private final Activity activity;

	private final GoogleSignInOptions options;

	private GoogleApiClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	public Activity getActivity() {
		return activity;
	}

	public GoogleSignInOptions getOptions() {
		return options;
	}

	public static class Builder {

		private Context context;

		private GoogleSignInOptions options;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			context = activity;
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			if (options instanceof GoogleSignInOptions) {
				this.options = (GoogleSignInOptions) options;
			}
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient((Activity) context, options);
		}
	}
}
