package com.rentarix.enterprise;

/**
 * Holds the broadcast action sent after a config refresh and the relative API paths appended to
 * the enterprise base URL; config/ is followed by an app id.
 */
public final class EnterpriseConst {
	
	public final static String ACTION_ENTERPRISE_CONFIG_CHANGE="com.rentarix.enterprise.config.changed";
	
	public final static String API_GetVoipInfo="user/info/";
	public final static String API_GetTokenUrl="user/token";
	public final static String API_GetConfig="config/";
}
