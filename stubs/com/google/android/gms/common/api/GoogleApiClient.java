/* Stand-in for Google Play services' client: the activity it is managed on. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	private final Activity activity;

	private GoogleApiClient(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public static class Builder {

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			context = activity;
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient((Activity) context);
		}
	}
}
