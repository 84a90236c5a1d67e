class TextConversion {
}
