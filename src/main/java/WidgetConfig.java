class WidgetConfig {
}
