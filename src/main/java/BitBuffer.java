class BitBuffer {
}
