/*
 * Constant permission names under a permission holder class, with no logic.
 */
package com.ixsafen.GoogleCloudMessaging;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "leyi.warages.permission.C2D_MESSAGE";
		public static final String JPUSH_MESSAGE = "leyi.warages.permission.JPUSH_MESSAGE";
	}
}
