class TitleArchives {
}
