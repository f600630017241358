/*
 * Custom permission names for the app's manifest, as string constants the code can refer to.
 */
package com.brinofen.rentarix;

/**
 * AndroidManifest.xml自定义属性 permission.<br>
 * 
 */
public final class Manifest {
	public	static final class permission {
		public static final String CCP_MESSAGE = "com.brinofen.rentarix.permission.CCP_MESSAGE";
		public static final String JPUSH_MESSAGE = "com.brinofen.rentarix.permission.JPUSH_MESSAGE";

	};
}
