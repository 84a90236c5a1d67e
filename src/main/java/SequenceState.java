class SequenceState {
}
