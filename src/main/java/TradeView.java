/** Archive 11. */
class TradeView {
	/**
	 * One static slot shared by all callers; it stays null until assigned.
	 */
	static ResourceRequest archive;
}
