/** The height of the open menu: 15 per entry plus 22. */
class SequenceState {
	static int sequence;
}
