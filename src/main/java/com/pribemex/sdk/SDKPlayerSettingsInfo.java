package com.pribemex.sdk;

/**
 * Fixed build values returned as constants rather than read from the package.
 */
public class SDKPlayerSettingsInfo {
	
	/**
	 * APK bundleIdentifier
	 */
	public String getBundleIdentifier(){
		return "com.mitevia.wknight";
	}
	
	/**
	 * APK bundle version
	 */
	public String getBundleVersion(){
		return "6.1.0";
	}
	
	/**
	 * APK version code
	 */
	public String getBundleVersionCode(){
		return "1589362991";
	}
}
