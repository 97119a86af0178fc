/*
 * Stand-in for the native jgxcore engine (a host that is not rebuilt): the Robolectric
 * shadows beside this class take the calls of the project's native methods and record
 * them here, printing each one, so a run shows what reached the engine.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public class Engine {

	/** one call of a native method: its name and arguments */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				Object a = args[i];
				sb.append(i > 0 ? ", " : "");
				sb.append(a instanceof byte[] ? "<" + ((byte[]) a).length + " bytes>" : String.valueOf(a));
			}
			return sb.append(')').toString();
		}
	}

	public static final List<Call> calls = new ArrayList<Call>();

	public static void call(String name, Object... args) {
		Call c = new Call(name, args);
		synchronized (calls) {
			calls.add(c);
		}
		System.out.println("[engine] " + c);
	}

	/** the calls of that name so far, oldest first */
	public static List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call c : calls) {
				if (c.name.equals(name)) {
					found.add(c);
				}
			}
		}
		return found;
	}
}
