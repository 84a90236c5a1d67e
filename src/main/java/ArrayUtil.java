class ArrayUtil {
}
