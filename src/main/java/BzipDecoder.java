class BzipDecoder {
}
