class InputEvents {
}
