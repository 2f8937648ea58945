/*
 * STAND-IN for the Dropbox SDK's app key pair, which no served package holds under this name.
 */
package com.dropbox.client2.c;

public class l
{
	public l(String key, String secret)
	{
	}
}
