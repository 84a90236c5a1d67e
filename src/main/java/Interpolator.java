class Interpolator {
}
