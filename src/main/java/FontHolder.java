class FontHolder {
}
