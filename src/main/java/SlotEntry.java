class SlotEntry {
}
