class TextUtils {
}
