/**
 * Node with a second pair of links, so it can sit in a table (through ListNode) and in a
 * LinkedDeque or an LruCache's order at once. An unlinked node has both links null.
 */
public class ChainNode extends ListNode {

	public ChainNode before;

	public ChainNode after;

	/**
	 * Does nothing when the node is not linked.
	 */
	public void removeNode() {
		if (this.after == null) {
			return;
		}

		this.after.before = this.before;
		this.before.after = this.after;
		this.before = null;
		this.after = null;
	}
}
