class BitMath {

	/**
	 * The number of bits needed to hold v (0 for 0).
	 */
	static int bitLength(int v, int guard) {
		return 32 - Integer.numberOfLeadingZeros(v);
	}
}
