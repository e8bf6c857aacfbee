/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes it back, using the
 * 64-character ALPHABET to encode and decodeChar to decode. The two public decode entry points
 * both delegate to decodeInto and turn its IOException into an unchecked RuntimeException.
 * Decoding works on whole four-character groups, skipping control and space characters between
 * groups and stopping at the first group that holds padding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {

		/**
		 * Index is the 6-bit value: 0 to 25 upper case, 26 to 51 lower case, 52 to 61 digits, 62
		 * '+', 63 '/'.
		 */
		static final char [] ALPHABET =
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

		public static void decodeTo(String encoded, ByteArrayOutputStream decoded) {

				try {
						decodeInto(encoded, decoded);
				} catch (IOException shouldntHappen) {
						throw new RuntimeException();
				}

		}

		public static byte[] decode(String encoded) {

				ByteArrayOutputStream decoded = new ByteArrayOutputStream();

				try {
						decodeInto(encoded, decoded);
				} catch (IOException shouldntHappen) {
						throw new RuntimeException();
				}

				return decoded.toByteArray();

		}

		/**
		 * Inverse of ALPHABET, for example 'a' gives 0 + 26 = 26 and '0' gives 0 + 26 + 26 = 52;
		 * '=' maps to 0 so a padded group can still be summed, and any other character throws.
		 */
		static int decodeChar(char encodedChar) {

				if (encodedChar >= 'A' && encodedChar <= 'Z')
						return encodedChar - 'A';

				if (encodedChar >= 'a' && encodedChar <= 'z')
						return (encodedChar - 'a') + ('Z' - 'A' + 1);

				if (encodedChar >= '0' && encodedChar <= '9')
						return (encodedChar - '0') + ('Z' - 'A' + 1) + ('z' - 'a' + 1);

				switch (encodedChar) {
						case '+':
								return 62;
						case '/':
								return 63;
						case '=':
								return 0;
				}

				throw new RuntimeException("unexpected code: " + encodedChar);

		}

		public static void decodeInto(String in, OutputStream out) throws IOException {

				int i = 0;
				int len = in.length();

				while (true) {

						// Only characters up to and including space are skipped, and only before a
						// group starts, never inside one.
						if (i < len && in.charAt(i) <= ' ')
								i++;
						else if (i == len)
								break;
						else {

								// Packs four 6-bit values into 24 bits; a group cut short by the
								// end of the string makes charAt throw
								// StringIndexOutOfBoundsException.
								int tri = (decodeChar(in.charAt(i)) << 18)
										  + (decodeChar(in.charAt(i + 1)) << 12)
										  + (decodeChar(in.charAt(i + 2)) << 6)
										  + (decodeChar(in.charAt(i + 3)));

								// For "TQ==", 'T' is 19 and 'Q' is 16, so the first byte is 19 <<
								// 2 plus 16 >> 4, which is 77; the '=' in third place then ends
								// decoding, so nothing after a padded group is read.
								out.write((tri >> 16) & 0xFF);
								if (in.charAt(i + 2) == '=')
										break;
								out.write((tri >> 8) & 0xFF);
								if (in.charAt(i + 3) == '=')
										break;

								out.write(tri & 0xFF);

								i += 4;

						}

				}

		}

		/**
		 * For "Man" the bytes 77, 97, 110 pack to 0x4D616E, whose 6-bit groups 19, 22, 5, 46 give
		 * "TWFu".
		 */
		public static String encode(byte[] data) {

				int len = data.length;

				int i = 0;

				StringBuffer encoded = new StringBuffer(data.length * 3 / 2);

				int tri;
				// The loop stops with i at the first byte not in a full triple, so len - i is 0, 1
				// or 2.
				for (i = 0; i <= len - 3; i = i + 3) {

						tri = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);

						encoded.append(ALPHABET[(tri >> 18) & 0x3F]);
						encoded.append(ALPHABET[(tri >> 12) & 0x3F]);
						encoded.append(ALPHABET[(tri >> 6) & 0x3F]);
						encoded.append(ALPHABET[tri & 0x3F]);

				}

				// Two leftover bytes give three characters and one '='; for len 5 the loop ends at
				// i 3, which equals 5 - 2.
				if (i == 0 + len - 2) {

						tri = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);

						encoded.append(ALPHABET[(tri >> 18) & 0x3F]);
						encoded.append(ALPHABET[(tri >> 12) & 0x3F]);
						encoded.append(ALPHABET[(tri >> 6) & 0x3F]);
						encoded.append("=");

				} else if (i == 0 + len - 1) {

						tri = ((data[i] & 0xFF) << 16);

						encoded.append(ALPHABET[(tri >> 18) & 0x3F]);
						encoded.append(ALPHABET[(tri >> 12) & 0x3F]);
						encoded.append("==");

				}

				return encoded.toString();

		}

}
