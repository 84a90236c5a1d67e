class Animation {
}
