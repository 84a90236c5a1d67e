class ItemSelection {
}
