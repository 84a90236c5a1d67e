class ModeApplier {
}
