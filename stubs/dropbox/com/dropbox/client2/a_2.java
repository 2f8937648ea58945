/*
 * STAND-IN for the Dropbox SDK's API class, which no served package holds under this name: a small
 * working replacement for the storage server. An upload is stored under its path in a local
 * folder, the system property dropbox.folder (by default dropbox-uploads in the system's temp
 * folder), and answered with the revision of what was stored.
 */
package com.dropbox.client2;

import com.dropbox.client2.a.h;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class a_2
{
	/** An uploaded file's entry; k is its revision. */
	public static class Entry
	{
		public final String k;

		Entry(String k)
		{
			this.k = k;
		}
	}

	private final com.dropbox.client2.android.a_2 session;

	public a_2(com.dropbox.client2.android.a_2 session)
	{
		this.session = session;
	}

	/** @return The session the API was made with. */
	public com.dropbox.client2.android.a_2 a()
	{
		return session;
	}

	/**
	 * Uploads length bytes of stream to path. The last two arguments are not used.
	 *
	 * @throws h When the session has no token pair.
	 * @throws com.dropbox.client2.a.a_2 When the bytes can't be read or stored.
	 */
	public Entry a(String path, InputStream stream, long length, String parentRev, Object listener) throws com.dropbox.client2.a.a_2
	{
		if (session.d() == null)
			throw new h();
		File folder = new File(System.getProperty("dropbox.folder", new File(System.getProperty("java.io.tmpdir"), "dropbox-uploads").getPath()));
		File target = new File(folder, path);
		try
		{
			byte[] data = new byte[(int) length];
			new DataInputStream(stream).readFully(data);
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), data);
			CRC32 revision = new CRC32();
			revision.update(Files.readAllBytes(target.toPath()));
			return new Entry(Long.toHexString(revision.getValue()));
		}
		catch (IOException e)
		{
			throw new com.dropbox.client2.a.a_2(e);
		}
	}
}
