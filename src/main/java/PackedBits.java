class PackedBits {
}
