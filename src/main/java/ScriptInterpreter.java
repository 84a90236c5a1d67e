import java.util.Calendar;
import java.util.TimeZone;

/**
 * State of the client-script interpreter (ScriptRunner.execute): the two value stacks, the current
 * frame's locals, the call frames, the script arrays and the component that the component opcodes
 * act on; plus the widget that holds the mouse, the in-flight file request and the varp hook.
 */
class ScriptInterpreter {
	static int[] intStack = new int[1000];
	static String[] stringStack = new String[1000];
	static int[] intArgs;
	static String[] localStrings;
	static LoaderUtils[] frameStack = new LoaderUtils[50];
	static int frameDepth;
	static int[] arrayLengths = new int[5];
	static int[][] arrayData = new int[5][5000];
	static SceneObjectDef activeWidget;
	static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	static int clanMemberCount;
	static SceneObjectDef lastWidget;
	static int mvCount;
	static TileLoader scriptState;

	/**
	 * A varp changed (from the server, or a toggle or select button): it is entered in the ring
	 * of changed vars, so that the components watching it run their var-transmit scripts, and
	 * the loc sounds follow the locs it changes.
	 */
	static void applyVarp(int varp, int guard) {
		client.changedVars[client.varChangeCount * -1533764573 & 31] = varp;
		client.varChangeCount += -1927351413;
		SceneEntity.refreshAllPositions();
	}
}
