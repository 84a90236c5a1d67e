/**
 * Cache of at most capacity ChainNodes by long key. The nodes sit in a table for the lookup and
 * in a ring of before/after links for the order of use: the most recently used is
 * sentinel.before, and when the cache is full, put drops sentinel.after, the least recently used.
 */
public final class LruCache {

	EntryTable table;

	ChainNode sentinel = new ChainNode();

	int capacity;

	int remaining;

	public LruCache(int capacity) {
		this.capacity = capacity;
		this.remaining = capacity;
		int buckets = 1;
		while (buckets + buckets < capacity) {
			buckets += buckets;
		}

		this.table = new EntryTable(buckets);
		this.sentinel.before = this.sentinel;
		this.sentinel.after = this.sentinel;
	}

	/**
	 * Returns the node, or null; a hit becomes the most recently used.
	 */
	public ChainNode get(long key) {
		ChainNode node = (ChainNode) this.table.get(key);
		if (node != null) {
			this.touch(node);
		}

		return node;
	}

	public void remove(long key) {
		ChainNode node = (ChainNode) this.table.get(key);
		if (node != null) {
			node.unlink();
			node.removeNode();
			++this.remaining;
		}
	}

	public void put(ChainNode node, long key) {
		this.remove(key);
		ChainNode eldest = this.sentinel.after;
		if (this.remaining == 0 && eldest != this.sentinel) {
			eldest.unlink();
			eldest.removeNode();
		} else {
			--this.remaining;
		}

		this.table.put(node, key);
		this.touch(node);
	}

	public void clear() {
		while (this.sentinel.after != this.sentinel) {
			ChainNode node = this.sentinel.after;
			node.unlink();
			node.removeNode();
		}

		this.remaining = this.capacity;
	}

	void touch(ChainNode node) {
		if (node.after != null) {
			node.removeNode();
		}

		node.before = this.sentinel.before;
		node.after = this.sentinel;
		node.before.after = node;
		node.after.before = node;
	}
}
