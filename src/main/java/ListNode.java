/**
 * Node of an intrusive list or hash table: a key and the two links. An unlinked node has both
 * links null.
 */
public class ListNode {

	public long key;

	public ListNode prev;

	public ListNode next;

	/**
	 * Does nothing when the node is not linked.
	 */
	public void unlink() {
		if (this.prev == null) {
			return;
		}

		this.prev.next = this.next;
		this.next.prev = this.prev;
		this.next = null;
		this.prev = null;
	}
}
