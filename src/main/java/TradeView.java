class TradeView {
}
