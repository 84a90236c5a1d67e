class NoiseGenerator {
}
