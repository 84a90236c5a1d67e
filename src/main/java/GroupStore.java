class GroupStore {
}
