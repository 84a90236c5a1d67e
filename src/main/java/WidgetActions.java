class WidgetActions {
}
