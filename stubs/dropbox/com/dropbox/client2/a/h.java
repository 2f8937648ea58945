/*
 * STAND-IN for the Dropbox SDK's exception for an unlinked account, which no served package holds
 * under this name.
 */
package com.dropbox.client2.a;

public class h extends a_2
{
	public h()
	{
		super("Unlinked");
	}
}
