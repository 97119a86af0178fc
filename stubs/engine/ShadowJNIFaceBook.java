/*
 * Stand-in for the native jgxcore engine's side of JNIFaceBook: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.JNIFaceBook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIFaceBook.class)
public class ShadowJNIFaceBook {

	@Implementation
	protected void nativeOnFaceBookEvent(int event, int reason, String token, long expires) {
		Engine.call("nativeOnFaceBookEvent", event, reason, token, expires);
	}

	@Implementation
	protected void nativeOnFaceBookRequestDone(int id, int status, String resp) {
		Engine.call("nativeOnFaceBookRequestDone", id, status, resp);
	}

	@Implementation
	protected void nativeOnFaceBookDialogDone(int status) {
		Engine.call("nativeOnFaceBookDialogDone", status);
	}
}
