package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's page scripting (LiveConnect), which JsBridge calls. The client runs
 * as a desktop program with no page around it, so the window has no script functions: a call does
 * nothing and answers null.
 */
public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String function, Object[] args) {
		return null;
	}
}
