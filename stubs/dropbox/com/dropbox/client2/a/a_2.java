/*
 * STAND-IN for the Dropbox SDK's checked exception, which no served package holds under this name.
 */
package com.dropbox.client2.a;

public class a_2 extends Exception
{
	public a_2(String message)
	{
		super(message);
	}

	public a_2(Throwable cause)
	{
		super(cause);
	}
}
