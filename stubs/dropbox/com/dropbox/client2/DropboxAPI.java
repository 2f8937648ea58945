/*
 * STAND-IN for the Dropbox SDK's API class, whose served Java version talks only to Dropbox's own
 * server: a small working replacement for the storage server. An upload is stored under its path
 * in a local folder, the system property dropbox.folder (by default dropbox-uploads in the
 * system's temp folder), and answered with the revision of what was stored.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class DropboxAPI<SESS_T extends Session>
{
	/** An uploaded file's entry. */
	public static class Entry
	{
		public final String rev;

		Entry(String rev)
		{
			this.rev = rev;
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session)
	{
		this.session = session;
	}

	/** @return The session the API was made with. */
	public SESS_T getSession()
	{
		return session;
	}

	/**
	 * Uploads length bytes of stream to path. The last two arguments are not used.
	 *
	 * @throws DropboxUnlinkedException When the session has no token pair.
	 * @throws DropboxException When the bytes can't be read or stored.
	 */
	public Entry putFile(String path, InputStream stream, long length, String parentRev, Object listener) throws DropboxException
	{
		if (session.getAccessTokenPair() == null)
			throw new DropboxUnlinkedException();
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
			throw new DropboxException(e);
		}
	}
}
