/*
 * Calls a named JavaScript function, with no arguments, in the page hosting an applet through the
 * netscape.javascript bridge, and returns the function's result.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

public class JsBridge {
   public static Object invokeScript(Applet applet, String function) throws Throwable {
      JSObject window = JSObject.getWindow(applet);
      return window.call(function, null);
   }

   /**
    * Same call as invokeScript, but RuntimeExceptions are wrapped with a label; other throwables
    * pass through.
    */
   public static Object invokeScriptChecked(Applet applet, String function, int ignored) throws Throwable {
      try {
         JSObject window = JSObject.getWindow(applet);
         return window.call(function, null);
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "br.x(" + ')');
      }
   }

   /**
    * Always throws Error, which is not a RuntimeException and so escapes unwrapped; only the
    * static methods are usable.
    */
   JsBridge() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "br.<init>(" + ')');
      }
   }

   public static Object evalScript(Applet applet, String function) throws Throwable {
      JSObject window = JSObject.getWindow(applet);
      return window.call(function, null);
   }
}
