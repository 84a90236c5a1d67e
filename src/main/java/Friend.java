class Friend {
}
