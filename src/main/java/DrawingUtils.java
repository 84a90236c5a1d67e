class DrawingUtils {
}
