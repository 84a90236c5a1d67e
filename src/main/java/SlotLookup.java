/**
 * The client's wrapper for a RuntimeException: the original cause and a trail of method tags
 * that ResourceIndex.wrapException adds, one per frame it passes through.
 */
public class SlotLookup extends RuntimeException {

	String message;

	SlotLookup(Throwable cause, String message) {
		super(cause);
		this.message = message;
	}
}
