/*
 * STAND-IN for the Dropbox SDK's app key pair. The README says why the SDK is not used.
 */
package com.dropbox.client2.session;

public class AppKeyPair
{
	public AppKeyPair(String key, String secret)
	{
	}
}
