class Checksum {
}
