class ArchiveOpener {
}
