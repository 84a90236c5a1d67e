class CounterHolder {
}
