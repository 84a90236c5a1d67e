class MathUtil {
}
