class ChainDecoder {
}
