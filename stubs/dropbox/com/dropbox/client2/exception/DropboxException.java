/*
 * STAND-IN for the Dropbox SDK's checked exception. The README says why the SDK is not used.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception
{
	public DropboxException(String message)
	{
		super(message);
	}

	public DropboxException(Throwable cause)
	{
		super(cause);
	}
}
