/** A deque that the region rebuild empties when it ends. */
class DisplayHolder {
	static LinkedDeque display = new LinkedDeque();
}
