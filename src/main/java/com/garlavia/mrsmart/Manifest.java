/*
 * Exposes the app's C2D_MESSAGE permission string under the same nested path as
 * android.Manifest.permission.
 */
package com.garlavia.mrsmart;

/**
* GCM message permission
*/
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.garlavia.mrsmart.permission.C2D_MESSAGE";
	}
}
