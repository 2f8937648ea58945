/*
 * STAND-IN for the Dropbox SDK's Android session, which no served package holds under this name: a
 * plain stand-in for the sign-in service. Starting sign-in grants access at once, with no web page,
 * and finishing it yields a new token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;
import com.dropbox.client2.c.n;

import java.util.UUID;

public class a_2
{
	private boolean granted = false;
	private k tokens;

	public a_2(l appKeyPair, n accessType)
	{
	}

	/** Starts sign-in. */
	public void a(Context context)
	{
		granted = true;
	}

	/** @return Whether sign-in was granted and not yet finished. */
	public boolean a()
	{
		return granted;
	}

	/** Finishes sign-in with a new token pair. */
	public void b()
	{
		if (!granted)
			throw new IllegalStateException("Sign-in was not started");
		granted = false;
		tokens = new k(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/** @return The token pair, or null before sign-in or a(k). */
	public k d()
	{
		return tokens;
	}

	/** Sets a stored token pair. */
	public void a(k tokens)
	{
		this.tokens = tokens;
	}
}
