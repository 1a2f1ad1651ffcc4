/*
 * Formats a byte count as a whole number of B, KB, MB or GB, and returns an empty string when
 * context is null.
 */
package app.util;

import android.content.Context;

public class FileSizes {

	public static String getHumanReadableSize(
			long size, Context context) {

		if (context == null) {
			return "";
		}

		if (size < 1024) {
			return String.format("%.0f B", (double) size);
		}

		if (size < Math.pow(1024, 2)) {
			// Integer division truncates before formatting, so 1536 shows as 1 KB, while the MB
			// and GB branches round, so 1572864 shows as 2 MB.
			return String.format(
					"%.0f KB", (double) (size / 1024));
		}

		if (size < Math.pow(1024, 3)) {
			return String.format("%.0f MB", size / Math.pow(1024, 2));
		}

		return String.format("%.0f GB", size / Math.pow(1024, 3));
	}
}
