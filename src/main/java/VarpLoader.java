class VarpLoader {
}
