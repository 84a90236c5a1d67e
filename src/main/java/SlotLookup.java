class SlotLookup {
}
