class Text {
}
