/*
 * Static effect-id arrays built once at class load, a fixed default name, and a pass-through to
 * AESHelper for decoding the address tables.
 */
package crypto;

import com.service.AESHelper;

/**
 * Default user name, the effect ids of the two effect lists, and the address decoder.
 */
public class CryptoHelper {

	public static final String defaultName = "Guest";
	/** Effect ids shown to existing users, 95 entries (initFlags locks from index 95 on). */
	public static final int[] primaryIds = firstIds(95);
	/** Effect ids shown to new users, 56 entries (initFlags locks from index 56 on). */
	public static final int[] secondaryIds = firstIds(56);

	/**
	 * Index i holds id i + 1, so firstIds(3) gives 1, 2, 3 and a count of 0 gives an empty array.
	 */
	private static int[] firstIds(int count) {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++)
			ids[i] = i + 1;
		return ids;
	}

	/** Same decoder as AESHelper, which fails without the key. */
	public static String decrypt(String key, String data) throws Exception {
		return AESHelper.decrypt(key, data);
	}
}
