/*
 * STAND-IN for the Dropbox SDK's token pair. The README says why the SDK is not used.
 */
package com.dropbox.client2.session;

public class AccessTokenPair
{
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret)
	{
		this.key = key;
		this.secret = secret;
	}
}
