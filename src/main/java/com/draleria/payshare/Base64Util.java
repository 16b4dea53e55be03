/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back. It uses an
 * index-to-character table and a character-to-index table, both filled once in the static
 * initializer. encode turns each three bytes into four 6-bit indices and pads a one- or two-byte
 * tail. decode strips spaces, tabs and line breaks in place, requires a multiple of four
 * characters, decodes every group but the last directly, then handles the last group's padding,
 * returning null on input it rejects. RsaSigner uses both directions for keys and signatures.
 */
package com.draleria.payshare;

/**
 * 用于Base64编码解码
 */

public final class Base64Util {

	private static final int BITS_PER_GROUP = 24;
	private static final int BYTE_BITS = 8;
	private static final int BITS_16= 16;
	private static final int BITS_4 = 4;

	private static final int DECODE_TABLE_SIZE = 128; // 注意: ASCII=128
	private static final int ENCODE_TABLE_SIZE = 64;
	private static final int NEG_128 = -128; // 等于~127

	private static char padChar = '=';
	private static byte[] decodeTable = new byte[DECODE_TABLE_SIZE];
	private static char[] encodeTable = new char[ENCODE_TABLE_SIZE];

	static {
		int i;
		int j;

		// A..Z=0..25
		// a..z=26..51
		// 0..9=52..61

		for (i = 0; i < DECODE_TABLE_SIZE; i++) {
			// Every entry starts at -1, the marker isBase64Char tests, so only the 64 alphabet
			// characters receive a value. '=' keeps -1 and is handled separately as padding.
			decodeTable[i] = (byte) -1;
		}
		for (i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte) (i - 'A');
		}
		for (i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}
		for (i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}
		decodeTable[43] = 62; // '+'
		decodeTable[47] = 63; // '/'

		for (i = 0; i <= 25; i++) {
			encodeTable[i] = (char) ('A' + i);
		}
		for (i = 26, j = 0; i <= 51; i++, j++) {
			encodeTable[i] = (char) ('a' + j);
		}
		for (i = 52, j = 0; i <= 61; i++, j++) {
			encodeTable[i] = (char) ('0' + j);
		}
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	private static boolean isPadChar(char c) {
		return c == padChar;
	}

	/**
	 * Characters index decodeTable directly, so code points of 128 and above must be rejected
	 * before the lookup.
	 */
	private static boolean isBase64Char(char c) {
		if (c >= DECODE_TABLE_SIZE) {
			return false;
		}
		return decodeTable[c] != -1;
	}

	/**
	 * Base64编码
	 *
	 * @param data 输入字节
	 * @return Base64编码字符串
	 */
	public static String encode(byte[] data)
	{
		String retVal = null;

		if(data == null)
		{
			retVal = null;
		}
		else	// 处理下有效性
		{
			// Work is counted in bits; the remainder against 24 tells whether 0, 1 or 2 bytes
			// remain after the full groups. For example, 4 bytes give 32 bits: one full group, 8
			// leftover bits and 8 output characters.
			int totalBits = data.length * BYTE_BITS;
			if (totalBits == 0)
			{
				retVal = "";
			}
			else
			{
				// 每3byte为一组(24bits)，可划分为4组(6bits，0-63个状态)
				// 每组映射到encodeTable表中
				int remainderBits = totalBits % BITS_PER_GROUP;
				int fullGroups = totalBits / BITS_PER_GROUP;
				int numberGroups = fullGroups;
				if (remainderBits != 0) {
					// Bring in one more group
					numberGroups++;
				}
				// Padding keeps the output at four characters per group, the partial group
				// included.
				int arrayCharSize = numberGroups * 4;
				char[] arrayChar = new char[arrayCharSize];
				int iArrayChar = 0;
				int idx = 0;
				for (int iGroup = 0; iGroup < fullGroups; iGroup++) {
					byte b1 = data[idx++];
					byte b2 = data[idx++];
					byte b3 = data[idx++];
					byte d1, d2, d3, d4, c1, c2, c3;

					d4 = (byte) (b2 & 0xf);
					c1 = (byte) (b1 & 3);

					// Java bytes are signed and >> copies the sign bit, so for a negative byte the
					// XOR clears the copied high bits. For 0xFF, b1 >> 2 is -1, and the XOR with
					// 0xc0 leaves 63 in the low byte. The same step with 0xf0 and 0xfc covers the
					// 4- and 6-bit shifts.
					if ((b1 & NEG_128) == 0)
						d1 = (byte) (b1 >> 2);
					else {
						d1 = (byte) (b1 >> 2 ^ 0xc0);
					}
					if ((b2 & NEG_128) == 0)
						d2 = (byte) (b2 >> 4);
					else {
						d2 = (byte) (b2 >> 4 ^ 0xf0);
					}
					if ((b3 & NEG_128) == 0)
						d3 = (byte) (b3 >> 6);
					else {
						d3 = (byte) (b3 >> 6 ^ 0xfc);
					}
					// Take the bytes of "Man" (0x4D 0x61 0x6E). d1 = 19 gives T, c2 = 6 | 1<<4 =
					// 22 gives W, c3 = 1 | 1<<2 = 5 gives F, and 0x6E & 0x3f = 46 gives u, so the
					// group encodes as TWFu.
					arrayChar[iArrayChar++] = encodeTable[d1];	// d1->6bit组1
					c2 = (byte) (d2 | (c1 << 4));		// c2->6bit组2
					arrayChar[iArrayChar++] = encodeTable[c2];	// c2->6bit组2
					c3 = (byte) (d3 | (d4 << 2));
					arrayChar[iArrayChar++] = encodeTable[c3]; // c3->6bit组3
					arrayChar[iArrayChar++] = encodeTable[b3 & 0x3f]; // (b3 & 0x3f)->6bit组4
				}
				// One leftover byte yields two characters plus two pads; byte 0x4D alone becomes
				// TQ==.
				if (remainderBits == BITS_PER_GROUP / 3) {
					byte b1 = data[idx++];
					byte c1, d2;
					c1 = (byte) (b1 & 0x03);
					if ((b1 & 0x80) == 0) {
						d2 = (byte) (b1 >> 2);
					} else {
						d2 = (byte) (b1 >> 2 ^ 0xc0);
					}
					arrayChar[iArrayChar++] = encodeTable[d2];  // d2->6bit组1
					b1 = (byte) (c1 << 4);					//b1->6bit组2
					arrayChar[iArrayChar++] = encodeTable[b1];

					arrayChar[iArrayChar++] = padChar;	      // 填充6bit组3
					arrayChar[iArrayChar++] = padChar;	      // 填充6bit组4

				} else if (remainderBits == BITS_PER_GROUP * 2 / 3) {
					byte b1 = data[idx++];
					byte b2 = data[idx++];

					byte c1, c2, d2, d3;
					d3 = (byte) (b2 & 0x0f);
					c1 = (byte) (b1 & 0x03);
					if ((b1 & 0x80) == 0)
						d2 = (byte) (b1 >> 2);
					else {
						d2 = (byte) (b1 >> 2 ^ 0xc0);
					}
					if ((b2 & 0x80) == 0)
						c2 = (byte) (b2 >> 4);
					else {
						c2 = (byte) (b2 >> 4 ^ 0xf0);
					}
					arrayChar[iArrayChar++] = encodeTable[d2];	// d2->6bit组1
					c1 = (byte) (c2 | (c1 << 4));				// c1->6bit组2
					arrayChar[iArrayChar++] = encodeTable[c1];
					c2 = (byte) (d3 << 2);						// c2->6bit组3
					arrayChar[iArrayChar++] = encodeTable[c2];
					arrayChar[iArrayChar++] = padChar;			// 填充6bit组4
				}
				retVal = new String(arrayChar);
			}
		}
		return retVal;
	}



	/**
	 * 以Base64编码方式解码
	 * @param base64Str base64编码字符串
	 * @return 已解码的字节
	 */
	public static byte[] decode(String base64Str) {
		if (base64Str == null) {
			return null;
		}
		// Works on the fresh array from toCharArray because stripWhitespace overwrites it in
		// place; afterwards only the first len characters count.
		char[] chars = base64Str.toCharArray();
		int len = stripWhitespace(chars);
		// Length is checked after whitespace removal, so line-wrapped input decodes, but 5
		// remaining characters return null.
		if (len % 4 != 0) {
			return null;
		}
		int groups = len / 4;
		// A null string gives null, while an empty or all-whitespace string gives an empty array.
		if (groups == 0) {
			return new byte[0];
		}
		// Sized for three bytes per group; when the last group is padded, a shorter copy is
		// returned instead.
		byte[] bytes = new byte[groups * 3];
		int pos = 0;
		int idx = 0;
		// Every group before the last must be four alphabet characters, so an '=' before the final
		// group returns null.
		for (int iGroup = 0; iGroup < groups - 1; iGroup++) {
			char c1 = chars[pos++];
			if (!isBase64Char(c1))
				return null;
			char c2 = chars[pos++];
			if (!isBase64Char(c2))
				return null;
			char c3 = chars[pos++];
			if (!isBase64Char(c3))
				return null;
			char c4 = chars[pos++];
			if (!isBase64Char(c4))
				return null;
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			byte b4 = decodeTable[c4];
			byte d1, d2, d3;
			// Each index is 0..63 and never negative, so plain shifts rebuild the 24 bits. T=19,
			// W=22, F=5, u=46 give 0x4D, 0x61, 0x6E.
			d1 = (byte) ((b1 << 2) | (b2 >> 4));
			d2 = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
			d3 = (byte) ((b3 << 6) | b4);
			bytes[idx++] = d1;
			bytes[idx++] = d2;
			bytes[idx++] = d3;
		}
		// The last group is decoded separately because only it may end in padding; its first two
		// characters must be alphabet characters.
		char c1 = chars[pos++];
		if (!isBase64Char(c1))
			return null;
		char c2 = chars[pos++];
		if (!isBase64Char(c2))
			return null;
		byte b1 = decodeTable[c1];
		byte b2 = decodeTable[c2];
		char c3 = chars[pos++];
		char c4 = chars[pos++];
		if (isBase64Char(c3) && isBase64Char(c4)) {
			byte b3 = decodeTable[c3];
			byte b4 = decodeTable[c4];
			byte d1, d2, d3;
			d1 = (byte) ((b1 << 2) | (b2 >> 4));
			d2 = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
			d3 = (byte) ((b3 << 6) | b4);
			bytes[idx++] = d1;
			bytes[idx++] = d2;
			bytes[idx++] = d3;
			return bytes;
		}
		// With two pads only one byte is encoded, so the low four bits of the second index must be
		// zero. TQ== passes and gives 0x4D, while TR== returns null.
		if (isPadChar(c3) && isPadChar(c4)) {
			if ((b2 & 0xf) != 0) {
				return null;
			}
			byte tmp[] = new byte[(groups - 1) * 3 + 1];
			System.arraycopy(bytes, 0, tmp, 0, (groups - 1) * 3);
			byte d1 = (byte) ((b1 << 2) | (b2 >> 4));
			tmp[idx] = d1;
			return tmp;
		}
		// With one pad two bytes are encoded, so the low two bits of the third index must be zero.
		// TWE= gives 0x4D 0x61, while TWF= returns null.
		if (!isPadChar(c3) && isPadChar(c4)) {
			byte b3 = decodeTable[c3];
			if ((b3 & 3) != 0) {
				return null;
			} else {
				byte tmp[] = new byte[(groups - 1) * 3 + 2];
				System.arraycopy(bytes, 0, tmp, 0, (groups - 1) * 3);
				byte d1 = (byte) ((b1 << 2) | (b2 >> 4));
				byte d2 = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
				tmp[idx++] = d1;
				tmp[idx] = d2;
				return tmp;
			}
		} else {
			// Any other tail, such as a pad followed by an alphabet character, returns null.
			return null;
		}
	}

	/**
	 * Moves each non-whitespace character forward over the gaps and returns how many remain; a
	 * null array gives 0.
	 */
	private static int stripWhitespace(char[] data) {
		int pos = 0;
		if (data != null) {
			for (char d : data) {
				if (!isWhitespace(d)) {
					data[pos++] = d;
				}
			}
		}
		return pos;
	}

}
