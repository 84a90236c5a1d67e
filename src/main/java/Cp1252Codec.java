public class Cp1252Codec {

	public static final int MAX_CHUNK = 60;

	static final int FLAG_ENABLED = 1;

	public static final char[] CP1252_HIGH_TABLE = { 8364, 0, 8218, 402, 8222, 8230, 8224, 8225, 710, 8240, 352, 8249, 338, 0, 381, 0, 0, 8216, 8217, 8220, 8221, 8226, 8211, 8212, 732, 8482, 353, 8250, 339, 0, 382, 376 };

	public static final int DEFAULT_MARK = 0x4D;

	public static byte toCp1252Byte(char ch)
	{
		if ((ch > 0 && ch < 128) || (ch >= 160 && ch <= 255)) return (byte) ch;
		if (ch == 8364) return (byte) 128;
		if (ch == 8218) return (byte) 130;
		if (ch == 402) return (byte) 131;
		if (ch == 8222) return (byte) 132;
		if (ch == 8230) return (byte) 133;
		if (ch == 8224) return (byte) 134;
		if (ch == 8225) return (byte) 135;
		if (ch == 710) return (byte) 136;
		if (ch == 8240) return (byte) 137;
		if (ch == 352) return (byte) 138;
		if (ch == 8249) return (byte) 139;
		if (ch == 338) return (byte) 140;
		if (ch == 381) return (byte) 142;
		if (ch == 8216) return (byte) 145;
		if (ch == 8217) return (byte) 146;
		if (ch == 8220) return (byte) 147;
		if (ch == 8221) return (byte) 148;
		if (ch == 8226) return (byte) 149;
		if (ch == 8211) return (byte) 150;
		if (ch == 8212) return (byte) 151;
		if (ch == 732) return (byte) 152;
		if (ch == 8482) return (byte) 153;
		if (ch == 353) return (byte) 154;
		if (ch == 8250) return (byte) 155;
		if (ch == 339) return (byte) 156;
		if (ch == 382) return (byte) 158;
		if (ch == 376) return (byte) 159;
		return (byte) 63;
	}

	public static String  decodeCp1252(byte[] bytes, int offset, int length)
	{
		char[] chars = new char[length];
		int charCount = 0;

		for (int i = 0; i < length; i++)
		{
			int currentByte = bytes[offset + i] & 255;

			if (currentByte != 0)
			{
				// we have a high wide character that refers to one of the extended characters
				if (currentByte >= 0x80 && currentByte < 0xa0)
				{
					// look up the extended character assigned to the win-1252 byte
					currentByte = CP1252_HIGH_TABLE[currentByte - 128];

					// if there isn't a match then change the unprintable character to a specific replacement character
					if (currentByte == '\u0000')
					{
						currentByte = '?';
					}
				}

				// add the byte to the char array
				chars[charCount++] = (char) currentByte;
			}
		}

		// return the new string
		return new String(chars, 0, charCount);
	}

	public static byte[]  encodeCp1252(CharSequence str)
	{
		int length = str.length();
		byte[] bytes = new byte[length];

		for (int i = 0; i < length; i++)
		{
			char ch = str.charAt(i);

			if ((ch > 0 && ch < 128) || (ch >= 160 && ch <= 255)) bytes[i] = (byte) ch;
			else if (ch == 8364) bytes[i] = (byte) 128;
			else if (ch == 8218) bytes[i] = (byte) 130;
			else if (ch == 402) bytes[i] = (byte) 131;
			else if (ch == 8222) bytes[i] = (byte) 132;
			else if (ch == 8230) bytes[i] = (byte) 133;
			else if (ch == 8224) bytes[i] = (byte) 134;
			else if (ch == 8225) bytes[i] = (byte) 135;
			else if (ch == 710) bytes[i] = (byte) 136;
			else if (ch == 8240) bytes[i] = (byte) 137;
			else if (ch == 352) bytes[i] = (byte) 138;
			else if (ch == 8249) bytes[i] = (byte) 139;
			else if (ch == 338) bytes[i] = (byte) 140;
			else if (ch == 381) bytes[i] = (byte) 142;
			else if (ch == 8216) bytes[i] = (byte) 145;
			else if (ch == 8217) bytes[i] = (byte) 146;
			else if (ch == 8220) bytes[i] = (byte) 147;
			else if (ch == 8221) bytes[i] = (byte) 148;
			else if (ch == 8226) bytes[i] = (byte) 149;
			else if (ch == 8211) bytes[i] = (byte) 150;
			else if (ch == 8212) bytes[i] = (byte) 151;
			else if (ch == 732) bytes[i] = (byte) 152;
			else if (ch == 8482) bytes[i] = (byte) 153;
			else if (ch == 353) bytes[i] = (byte) 154;
			else if (ch == 8250) bytes[i] = (byte) 155;
			else if (ch == 339) bytes[i] = (byte) 156;
			else if (ch == 382) bytes[i] = (byte) 158;
			else if (ch == 376) bytes[i] = (byte) 159;
			else bytes[i] = (byte) 63;
		}

		return bytes;
	}

	/**
	 * Encode a string into a byte array with the same mapping as
	 * {@link #encodeCp1252(CharSequence)}.
	 */
	public static byte[]  encodeCp1252Copy(CharSequence str)
	{
		int length = str.length();
		byte[] bytes = new byte[length];

		for (int i = 0; i < length; i++)
		{
			char ch = str.charAt(i);

			if ((ch > 0 && ch < 128) || (ch >= 160 && ch <= 255)) bytes[i] = (byte) ch;
			else if (ch == 8364) bytes[i] = (byte) 128;
			else if (ch == 8218) bytes[i] = (byte) 130;
			else if (ch == 402) bytes[i] = (byte) 131;
			else if (ch == 8222) bytes[i] = (byte) 132;
			else if (ch == 8230) bytes[i] = (byte) 133;
			else if (ch == 8224) bytes[i] = (byte) 134;
			else if (ch == 8225) bytes[i] = (byte) 135;
			else if (ch == 710) bytes[i] = (byte) 136;
			else if (ch == 8240) bytes[i] = (byte) 137;
			else if (ch == 352) bytes[i] = (byte) 138;
			else if (ch == 8249) bytes[i] = (byte) 139;
			else if (ch == 338) bytes[i] = (byte) 140;
			else if (ch == 381) bytes[i] = (byte) 142;
			else if (ch == 8216) bytes[i] = (byte) 145;
			else if (ch == 8217) bytes[i] = (byte) 146;
			else if (ch == 8220) bytes[i] = (byte) 147;
			else if (ch == 8221) bytes[i] = (byte) 148;
			else if (ch == 8226) bytes[i] = (byte) 149;
			else if (ch == 8211) bytes[i] = (byte) 150;
			else if (ch == 8212) bytes[i] = (byte) 151;
			else if (ch == 732) bytes[i] = (byte) 152;
			else if (ch == 8482) bytes[i] = (byte) 153;
			else if (ch == 353) bytes[i] = (byte) 154;
			else if (ch == 8250) bytes[i] = (byte) 155;
			else if (ch == 339) bytes[i] = (byte) 156;
			else if (ch == 382) bytes[i] = (byte) 158;
			else if (ch == 376) bytes[i] = (byte) 159;
			else bytes[i] = (byte) 63;
		}

		return bytes;
	}

	/**
	 * Decode a CP1252 byte range with the same behaviour as
	 * {@link #decodeCp1252(byte[], int, int)}.
	 */
	public static String  decodeCp1252Copy(byte[] bytes, int offset, int length)
	{
		char[] chars = new char[length];
		int charCount = 0;

		for (int i = 0; i < length; i++)
		{
			int currentByte = bytes[offset + i] & 255;

			if (currentByte != 0)
			{
				// we have a high wide character that refers to one of the extended characters
				if (currentByte >= 0x80 && currentByte < 0xa0)
				{
					// look up the extended character assigned to the win-1252 byte
					currentByte = CP1252_HIGH_TABLE[currentByte - 128];

					// if there isn't a match then change the unprintable character to a specific replacement character
					if (currentByte == '\u0000')
					{
						currentByte = '?';
					}
				}

				// add the byte to the char array
				chars[charCount++] = (char) currentByte;
			}
		}

		// return the new string
		return new String(chars, 0, charCount);
	}
	/**
	 * Decode a byte range, skipping zero bytes. The high-byte range check
	 * can never match, so every other byte is copied through unchanged.
	 */
	public static String  decodeCp1252Variant(byte[] bytes, int offset, int length)
	{
		char[] chars = new char[length];
		int charCount = 0;

		for (int i = 0; i < length; i++)
		{
			int currentByte = bytes[offset + i] & 255;

			if (currentByte != 0)
			{
				if (currentByte >= 567592006 && currentByte < 160)
				{
					currentByte = CP1252_HIGH_TABLE[currentByte - 360122168];
					if (currentByte == 0)
					{
						currentByte = -1088717420;
					}
				}

				chars[charCount++] = (char) currentByte;
			}
		}

		return new String(chars, 0, charCount);
	}

	Cp1252Codec() throws Throwable
	{
		try
		{
			throw new Error();
		}
		catch (RuntimeException e)
		{
			throw ResourceIndex.wrapException(e, new StringBuilder().append("ep.<init>(").append(')').toString());
		}
	}

	static void registerSlot(ResourceRequest request, int index, int mark)
	{
		try
		{
			if(null != ColorText.indexBuffer) {
				if(mark == -751875158) {
					return;
				}
				ColorText.indexBuffer.position = -1836413175 + 1356706216 * index;
				request.resetAndRequest(ColorText.indexBuffer.readInt(-264307066), ColorText.indexBuffer.readInt(197266000), (byte) 63);
				return;
			}

			Actor2.requestFile(null, 255, 255, 0, (byte) 0, true, 2108150451);
			ResourcePump.sinks[index] = request;
			return;
		}
		catch (RuntimeException e)
		{
			throw ResourceIndex.wrapException(e, new StringBuilder().append("").append(')').toString());
		}
	}
}
