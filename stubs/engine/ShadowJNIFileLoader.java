/*
 * Stand-in for the native jgxcore engine's side of JNIFileLoader: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.JNIFileLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIFileLoader.class)
public class ShadowJNIFileLoader {

	@Implementation
	protected void nativeOnFileDone(int iCObject, byte[] data, String ctype) {
		Engine.call("nativeOnFileDone", iCObject, data, ctype);
	}

	@Implementation
	protected void nativeOnFileError(int iCObject) {
		Engine.call("nativeOnFileError", iCObject);
	}
}
