class DisplayHolder {
}
