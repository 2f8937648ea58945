/*
 * STAND-IN for a transport smart card held to the phone's NFC reader: a Robolectric shadow of
 * IsoDep holding one card image, which answers each native command that the reader sends (wrapped
 * in an APDU of class 0x90) from that image. The image is the ITSO application's 16 files in file
 * order, each a sixteenth of the image; the README describes what they hold.
 */
package com.drararo.stubs;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class CardImageIsoDep extends ShadowIsoDep
{
	private static final byte[] ITSO_AID = { (byte) 0xA0, 0x02, 0x16 };
	/** The most data one response frame carries. */
	private static final int FRAME = 59;

	/** The image of the card on the reader. */
	private static byte[] image;

	private boolean selected = false;
	/** What a read has still to send, in further frames. */
	private byte[] unsent;

	/**
	 * Puts a card on the reader, as the phone sees it.
	 *
	 * @param cardImage The card's image.
	 * @param techs The tag's technologies, as TagTechnology numbers (3 is IsoDep).
	 * @return The tag the phone hands to the app.
	 */
	public static Tag tap(byte[] cardImage, int... techs) throws Exception
	{
		image = cardImage;
		Bundle[] extras = new Bundle[techs.length];
		Arrays.fill(extras, new Bundle());
		return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, new byte[] { 4, 1, 2, 3, 4, 5, 6 }, techs, extras, 1L);
	}

	@Implementation
	@Override
	protected byte[] transceive(byte[] apdu)
	{
		byte[] body = (apdu.length > 5) ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xff)) : new byte[0];

		switch (apdu[1])
		{
			case (byte) 0x5A: // select application
				unsent = null;
				selected = Arrays.equals(body, ITSO_AID);
				return status(selected ? 0x00 : 0xA0); // A0: no such application
			case (byte) 0xBD: // read data: file, offset and length (0 for all), low byte first
				if (!selected)
					return status(0x9D); // permission denied
				int size = image.length / 16;
				int offset = littleEndian(body, 1);
				int length = littleEndian(body, 4);
				if (length == 0)
					length = size - offset;
				if (body[0] < 0 || body[0] > 15)
					return status(0xF0); // no such file
				if (offset + length > size)
					return status(0xBE); // past the end of the file
				int start = body[0] * size + offset;
				unsent = Arrays.copyOfRange(image, start, start + length);
				return nextFrame();
			case (byte) 0xAF: // further frame
				return (unsent == null) ? status(0xCA) : nextFrame(); // CA: nothing under way
			default:
				return status(0x1C); // unknown command
		}
	}

	private byte[] nextFrame()
	{
		int count = Math.min(FRAME, unsent.length);
		byte[] frame = Arrays.copyOf(unsent, count + 2);
		unsent = Arrays.copyOfRange(unsent, count, unsent.length);
		frame[count] = (byte) 0x91;
		frame[count + 1] = (byte) ((unsent.length > 0) ? 0xAF : 0x00);
		if (unsent.length == 0)
			unsent = null;
		return frame;
	}

	private static byte[] status(int code)
	{
		return new byte[] { (byte) 0x91, (byte) code };
	}

	private static int littleEndian(byte[] data, int pos)
	{
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16;
	}
}
