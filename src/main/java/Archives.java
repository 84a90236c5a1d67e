class Archives {
}
