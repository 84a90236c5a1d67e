/**
 * Circular doubly linked list of ListNodes with a sentinel: the head is sentinel.next and the
 * tail is sentinel.prev. It is empty when the sentinel points to itself. takeFirst/first and
 * cursorForward/next walk the list without removing anything; the cursor is moved on before a
 * node is returned, so the caller may unlink that node during the walk.
 */
public class NodeList {

	ListNode sentinel = new ListNode();

	ListNode cursor;

	public NodeList() {
		this.sentinel.next = this.sentinel;
		this.sentinel.prev = this.sentinel;
	}

	/**
	 * Adds the node at the tail. A node still in a list is moved, not linked twice.
	 */
	public void append(ListNode node) {
		if (node.prev != null) {
			node.unlink();
		}

		node.prev = this.sentinel.prev;
		node.next = this.sentinel;
		node.prev.next = node;
		node.next.prev = node;
	}

	/**
	 * Adds the node at the head. A node still in a list is moved, not linked twice.
	 */
	public void pushFront(ListNode node) {
		if (node.prev != null) {
			node.unlink();
		}

		node.prev = this.sentinel;
		node.next = this.sentinel.next;
		node.prev.next = node;
		node.next.prev = node;
	}

	/**
	 * Links node just before ref, taking it out of any list it is still in.
	 */
	public static void insertBeforeNode(ListNode node, ListNode ref) {
		if (node.prev != null) {
			node.unlink();
		}

		node.prev = ref.prev;
		node.next = ref;
		node.prev.next = node;
		node.next.prev = node;
	}

	/**
	 * Returns the head, or null when the list is empty, and starts the cursor after it. The head
	 * stays in the list.
	 */
	public ListNode takeFirst() {
		ListNode node = this.sentinel.next;
		if (node == this.sentinel) {
			this.cursor = null;
			return null;
		}

		this.cursor = node.next;
		return node;
	}

	/**
	 * Returns the node at the cursor and moves the cursor on, or null at the end of the list.
	 */
	public ListNode cursorForward() {
		ListNode node = this.cursor;
		if (node == null || node == this.sentinel) {
			this.cursor = null;
			return null;
		}

		this.cursor = node.next;
		return node;
	}

	public ListNode first() {
		return this.takeFirst();
	}

	public ListNode next() {
		return this.cursorForward();
	}

	/**
	 * Removes and returns the tail, or null when the list is empty.
	 */
	public ListNode pollLast() {
		ListNode node = this.sentinel.prev;
		if (node == this.sentinel) {
			return null;
		}

		node.unlink();
		return node;
	}

	public void clear() {
		while (this.sentinel.next != this.sentinel) {
			this.sentinel.next.unlink();
		}
	}
}
