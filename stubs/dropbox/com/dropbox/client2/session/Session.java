/*
 * STAND-IN for the Dropbox SDK's session type, with only what the app and the other
 * stand-ins use. The README says why the SDK is not used.
 */
package com.dropbox.client2.session;

public interface Session
{
	public enum AccessType
	{
		APP_FOLDER
	}

	/** @return The token pair, or null before sign-in. */
	AccessTokenPair getAccessTokenPair();
}
