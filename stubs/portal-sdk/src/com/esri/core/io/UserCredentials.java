/*
 * Stand-in for the portal SDK's user credentials (the SDK is served nowhere): only the members
 * the plug-in calls. Sign-in is not rebuilt, so the account is kept and never checked.
 */
package com.esri.core.io;

public class UserCredentials {

	String userName;
	String password;

	public void setUserAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

}
