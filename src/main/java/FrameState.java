/** Set, the region rebuild reports it with packet 26; pendingCount is reset by the rebuild. */
class FrameState {
	static Object frame;
	static int pendingCount;
}
