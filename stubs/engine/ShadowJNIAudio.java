/*
 * Stand-in for the native jgxcore engine's side of JNIAudio: records each pull of PCM and
 * mixes plain silence of the asked size, at about the pace a device would play it.
 */
package engine;

import com.zennobex.android.jgxcore.JNIAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIAudio.class)
public class ShadowJNIAudio {

	@Implementation
	protected byte[] nativeGetPCM(int size) {
		Engine.call("nativeGetPCM", size);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		return new byte[size];
	}
}
