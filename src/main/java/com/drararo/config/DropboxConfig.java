package com.drararo.config;

import com.dropbox.client2.session.Session.AccessType;

/*
 * APPLICATION DROPBOX SPECIFIC CONFIGURATION.
 * APP_FOLDER = APP CANNOT ACCESS MAIN DROPBOX, EXISTING ONLY IN ITS OWN FOLDER.
 */

public final class DropboxConfig 
{
	/**
	 * Passed to the auth session built in DropboxUploader's constructor.
	 */
	public static final AccessType appFolderAccess = AccessType.APP_FOLDER;
}
