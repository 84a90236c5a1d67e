/**
 * Hash table of ListNodes keyed by long. Each bucket is a circular list with its own sentinel;
 * the bucket count must be a power of two. first/next walk every entry without removing it.
 */
public class EntryTable {

	ListNode[] buckets;

	int size;

	int bucketIndex;

	ListNode cursor;

	public EntryTable(int size) {
		this.size = size;
		this.buckets = new ListNode[size];
		for (int i = 0; i < size; ++i) {
			ListNode sentinel = this.buckets[i] = new ListNode();
			sentinel.next = sentinel;
			sentinel.prev = sentinel;
		}
	}

	public ListNode get(long key) {
		ListNode sentinel = this.buckets[(int) (key & (long) (this.size - 1))];
		for (ListNode node = sentinel.next; node != sentinel; node = node.next) {
			if (node.key == key) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Files the node under key. A node still in a list or table is taken out of it first, so
	 * put alone moves an entry from one table to another.
	 */
	public void put(ListNode node, long key) {
		if (node.prev != null) {
			node.unlink();
		}

		ListNode sentinel = this.buckets[(int) (key & (long) (this.size - 1))];
		node.prev = sentinel.prev;
		node.next = sentinel;
		node.prev.next = node;
		node.next.prev = node;
		node.key = key;
	}

	public ListNode first() {
		this.bucketIndex = 0;
		this.cursor = null;
		return this.next();
	}

	/**
	 * The cursor is moved on before a node is returned, so the caller may unlink that node.
	 */
	public ListNode next() {
		while (this.cursor == null || this.cursor == this.buckets[this.bucketIndex - 1]) {
			if (this.bucketIndex >= this.size) {
				return null;
			}

			this.cursor = this.buckets[this.bucketIndex++].next;
		}

		ListNode node = this.cursor;
		this.cursor = node.next;
		return node;
	}
}
