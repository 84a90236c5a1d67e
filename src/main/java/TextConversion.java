public final class TextConversion {

	/**
	 * The Windows-1252 byte of a char, by the mapping of Cp1252Codec.encodeCp1252.
	 */
	static byte charCode(char ch, int guard) {
		return Cp1252Codec.encodeCp1252(String.valueOf(ch))[0];
	}
}
