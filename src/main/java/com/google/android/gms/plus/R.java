package com.google.android.gms.plus;

/**
 * Holds resource identifiers.
 */
public final class R {
	private R() {}

	/**
	 * Hold drawable resources.
	 */
	public static final class drawable {
		private drawable() {}

		public static final int ic_plusone_medium_off_client = 0x7f0701b0;
		public static final int ic_plusone_small_off_client = 0x7f0701b1;
		public static final int ic_plusone_standard_off_client = 0x7f0701b2;
		public static final int ic_plusone_tall_off_client = 0x7f0701b3;
	}
}
