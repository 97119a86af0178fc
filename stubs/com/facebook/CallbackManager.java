/* Stand-in for Facebook's CallbackManager: hands an activity result to the callback registered for its request code. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public interface Callback {
		public void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	public static class Impl implements CallbackManager {

		private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

		public void registerCallback(int requestCode, Callback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Callback callback = callbacks.get(requestCode);
			if (callback == null) {
				return false;
			}
			callback.onActivityResult(resultCode, data);
			return true;
		}
	}
}
