/*
 * Integer codes for the kinds of source a resource can have, plus the request method and protocol
 * it reports. Network is 0 and is Resource's default type; Resource reports protocol 1 for URLs
 * starting with "https" and 0 otherwise, and always uses POST.
 */
package com.brinofen.rentarix.core;

public interface ResourceDelegate {
	public final static int RESOURCE_NETWORK = 0;
	public final static int RESOURCE_LOCAL = 1;
	public final static int RESOURCE_DB = 2;
	public final static int RESOURCE_AUTH_CODE = 3;
	public final static int RESOURCE_ACCOUNT_LOGOUT = 4;
	public final static int RESOURCE_AUTH_REGISTER = 5;
	public final static int RESOURCE_GET_VOIP_ACCOUN = 6;
	public final static int RESOURCE_REST = 7;
	public final static int RESOURCE_UPLOAD_MOBILE = 8;
	public final static int RESOURCE_UPLOAD_ACCOUNTS = 9;
	public final static int RESOURCE_UPLOAD_CONTACTS_ALL = 10;
	public final static int RESOURCE_UPLOAD_CONTACTS_PREPARE = 11;
	public final static int RESOURCE_DOWNLOAD_CONTACTS_ALL = 12;
	public final static int RESOURCE_DOWNLOAD_CONTACTS_INCREMENT = 13;
	
	public String getRequestMethod();
	public int getRequestProtocol();
}
