/*
 * STAND-IN for the Dropbox SDK's access type, which no served package holds under this name.
 */
package com.dropbox.client2.c;

public enum n
{
	APP_FOLDER
}
