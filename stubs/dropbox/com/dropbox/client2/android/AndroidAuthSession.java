/*
 * STAND-IN for the Dropbox SDK's Android session, which no reachable registry serves: a plain
 * stand-in for the sign-in service. Starting sign-in grants access at once, with no web page, and
 * finishing it yields a new token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session
{
	private boolean granted = false;
	private AccessTokenPair tokens;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType)
	{
	}

	/** Starts sign-in. */
	public void startAuthentication(Context context)
	{
		granted = true;
	}

	/** @return Whether sign-in was granted and not yet finished. */
	public boolean authenticationSuccessful()
	{
		return granted;
	}

	/** Finishes sign-in with a new token pair. */
	public void finishAuthentication()
	{
		if (!granted)
			throw new IllegalStateException("Sign-in was not started");
		granted = false;
		tokens = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/** @return The token pair, or null before sign-in or setAccessTokenPair. */
	@Override
	public AccessTokenPair getAccessTokenPair()
	{
		return tokens;
	}

	/** Sets a stored token pair. */
	public void setAccessTokenPair(AccessTokenPair tokens)
	{
		this.tokens = tokens;
	}
}
