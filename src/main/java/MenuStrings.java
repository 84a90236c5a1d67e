class MenuStrings {
}
