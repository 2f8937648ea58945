/*
 * STAND-IN for the Dropbox SDK's exception for an unlinked account. The README says
 * why the SDK is not used.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException
{
	public DropboxUnlinkedException()
	{
		super("Unlinked");
	}
}
