class ClanChat {
}
