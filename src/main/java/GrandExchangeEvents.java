class GrandExchangeEvents {
}
