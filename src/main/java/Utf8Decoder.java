class Utf8Decoder {
}
