class ColorText {
}
