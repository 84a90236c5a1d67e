class BitReader {
}
