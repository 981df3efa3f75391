package software.fensario.xmiui7;

import android.util.Base64;

/**
 * 
 * Class decodes xored and Base64 string using the given key
 * 
 */

public class XorStringDecoder {

	/**
	 * Key bytes repeat cyclically, e.g. a 3-byte key XORs input bytes 0 and 3 with key byte 0.
	 */
	private static byte[] xorBytes(byte[] a, byte[] k) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ k[i % k.length]);
		}
		return out;
	}

	public static String decode(String encoded, String key) {
		return new String(xorBytes(Base64.decode(encoded, Base64.DEFAULT), key.getBytes()));
	}
}
