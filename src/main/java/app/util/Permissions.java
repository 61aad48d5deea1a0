/*
 * Lists the external storage read and write permissions as one shared array.
 */
package app.util;

import android.Manifest;

public final class Permissions {

	public static final String[] PERMISSIONS = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
}
