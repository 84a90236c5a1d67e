class ClanSettings {
}
