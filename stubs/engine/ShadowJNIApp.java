/*
 * Stand-in for the native jgxcore engine's side of JNIApp: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.JNIApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIApp.class)
public class ShadowJNIApp {

	@Implementation
	protected void nativeAddProperty(String name, String value) {
		Engine.call("nativeAddProperty", name, value);
	}

	@Implementation
	protected void nativeInit(int width, int height, int landscape) {
		Engine.call("nativeInit", width, height, landscape);
	}

	@Implementation
	protected void nativeFree() {
		Engine.call("nativeFree");
	}

	@Implementation
	protected void nativeUpdate() {
		Engine.call("nativeUpdate");
	}

	@Implementation
	protected void nativeDraw() {
		Engine.call("nativeDraw");
	}

	@Implementation
	protected void nativeKeyEvent(int type, int code) {
		Engine.call("nativeKeyEvent", type, code);
	}

	@Implementation
	protected void nativePenEvent(int id, int type, int x, int y, int size) {
		Engine.call("nativePenEvent", id, type, x, y, size);
	}

	@Implementation
	protected void nativeAccEvent(double ax, double ay, double az) {
		Engine.call("nativeAccEvent", ax, ay, az);
	}

	@Implementation
	protected void nativeOnResume() {
		Engine.call("nativeOnResume");
	}

	@Implementation
	protected void nativeOnPause() {
		Engine.call("nativeOnPause");
	}

	@Implementation
	protected void nativeOnLineInput(int result, String linestring) {
		Engine.call("nativeOnLineInput", result, linestring);
	}

	@Implementation
	protected void nativeOnFileOpened(String filepath, int sizeLimit) {
		Engine.call("nativeOnFileOpened", filepath, sizeLimit);
	}
}
