class HuffmanCodec {
}
