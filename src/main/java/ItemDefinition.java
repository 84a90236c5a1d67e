class ItemDefinition {
}
