package com.galrelio.buraco;

/**
 * Stores names of manifest permissions 
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name scoped to this app's package for cloud-to-device messages.
		 */
		public static final String C2D_MESSAGE = "com.galrelio.buraco.permission.C2D_MESSAGE";
	}
}
