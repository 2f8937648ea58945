/*
 * STAND-IN for the Dropbox SDK's token pair, which no served package holds under this name.
 */
package com.dropbox.client2.c;

public class k
{
	public final String a;
	public final String b;

	public k(String key, String secret)
	{
		a = key;
		b = secret;
	}
}
