class ClanActions {
}
