/**
 * Extends ListNode with per-instance arguments, two SceneObjectDef links, counters, a label and
 * flags, plus shared static caches. setTimeout stores a scaled value in InputTracker.clickState.
 * Any RuntimeException from the constructor or setTimeout is rethrown through
 * ResourceIndex.wrapException with a short tag.
 */
public class ModelConfig extends ListNode {

	Object[] args;
	SceneObjectDef loaderA;
	SceneObjectDef loaderB;
	int count;
	static IndexedBitmap sceneCache;
	static int[] offsets;
	int valueA;
	int valueB;
	String label;
	static int[] lengths;
	int valueC;
	static final int MASK_LOW = 89;
	public static final int MASK_HIGH = 98;
	static int counter;
	public static MusicTrack listener;
	int flags;

	ModelConfig() {
	    try {
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "x.<init>(" + ')');
		}
	}

	public static void setTimeout(int num, int guard) {
	    try {
	        InputTracker.clickState = -1643010719 * num;
	    } catch (RuntimeException exception) {
			throw ResourceIndex.wrapException(exception, "x.a(" + ')');
	    }
	}
}
