/*
 * Tests CardReport's low-level helpers and its parsing against card data built with CardImage. The
 * helpers covered are bit fields, range copies and the CRC; the parsing reads a carnet's header
 * and value records. carnet() slices a card image into 16 Sector objects and builds a CarnetTicket
 * from file 0, so each test only has to shape the bytes. The command tests talk to the
 * CardImageIsoDep shadow, which answers select, read and further-frame commands and reports errors
 * as status codes.
 */
package com.welvimex.dump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.nfc.tech.IsoDep;

import com.drararo.CardImage;
import com.drararo.stubs.CardImageIsoDep;
import com.welvimex.card.CarnetTicket;
import com.welvimex.card.FileNode;
import com.welvimex.card.Sector;
import com.welvimex.card.TicketRecord;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardImageIsoDep.class)
public class CardReportTest
{
	private static final byte[] ITSO = { (byte) 0xA0, 0x02, 0x16 };

	@Test
	public void readBitsTakesFieldsAcrossBytesMostSignificantFirst()
	{
		// readBits(data, 0, 4, 8) skips 4 bits of 1010 1011 1100 1101 and takes 1011 1100, giving
		// 0xBC; readBits(data, 0, 2, 3) takes 101 from 0xAB, giving 5.
		byte[] data = { (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x01, (byte) 0x80 };
		assertEquals(0xBC, CardReport.readBits(data, 0, 4, 8));
		assertEquals(0x5, CardReport.readBits(data, 0, 2, 3));
		assertEquals(0xCDEF, CardReport.readBits(data, 1, 0, 16));
		assertEquals(0xEF0180, CardReport.readBits(data, 2, 0, 24));
		assertEquals(0xABCDEF01, CardReport.readBits(data, 0, 0, 32));
		// Widths of 0 and 33 bits are both rejected, bounding a field to 1 to 32 bits.
		for (int bits : new int[] { 0, 33 })
			try
			{
				CardReport.readBits(data, 0, 0, bits);
				fail();
			}
			catch (IllegalArgumentException expected) {}
	}

	@Test
	public void copyRangeAndCrc()
	{
		// The arguments are start index and length: from index 1, two bytes.
		assertArrayEquals(new byte[] { 2, 3 }, CardReport.copyRange(new byte[] { 1, 2, 3, 4 }, 1, 2));
		try
		{
			// A range that runs past the end throws instead of padding.
			CardReport.copyRange(new byte[2], 0, 3);
			fail();
		}
		catch (IllegalArgumentException expected) {}
		// The X.25 check value 0x906E, bytes swapped; the second argument is the last index.
		assertEquals(0x6E90, CardReport.computeCrc16("123456789".getBytes(), 8));
		// The trailing '+' at index 9 lies past the last index given, so the CRC does not change.
		assertEquals(0x6E90, CardReport.computeCrc16("123456789+".getBytes(), 8));
	}

	/** A product of TYP 22 from entry 1, its header in file 14 and its values in file 5. */
	private CarnetTicket carnet(CardImage card)
	{
		card.entry(1, 22, 1, 1, 2, 10);
		Sector[] sectors = new Sector[16];
		// File f is the f-th slice of CardImage.SIZE bytes.
		for (int f = 0; f < 16; f++)
			sectors[f] = new Sector(Arrays.copyOfRange(card.bytes, f * CardImage.SIZE, (f + 1) * CardImage.SIZE));
		int[] offsets = new int[14];
		// Only entry 1 gets an offset, 10; the other thirteen stay zero.
		offsets[1] = 10;
		return new CarnetTicket(new FileNode(sectors[0].data, 3, 1, offsets), sectors);
	}

	@Test
	public void valueRecordCountFollowsTheBodyBitmap()
	{
		// Pairs of bitmap value and expected record count. In binary, 32, 48, 56 and 60 set one to
		// four bits from bit 5 downward without a gap and give that many records. 40 (101000),
		// which has a gap, gives none, and so does 0.
		int[][] counts = { { 32, 1 }, { 48, 2 }, { 56, 3 }, { 60, 4 }, { 40, 0 }, { 0, 0 } };
		for (int[] count : counts)
		{
			TicketRecord record = carnet(new CardImage().head(5, 0x20, count[0], 1));
			assertEquals(count[1], record.entryCount);
		}
	}

	@Test
	public void bothHeaderVersionsPlaceTheOptionalFields()
	{
		// CPICC, counter and IIN present: version 1 puts them after byte 26, version 2 after 28,
		// where its wider fare ends.
		CarnetTicket one = carnet(new CardImage().head(14, 0x20, 0x29, 1).put(14, 22, 2, 500).put(14, 26, 7, 0x03000102633597L));
		assertEquals(500, one.fareAmount);
		assertEquals(3, one.counter);
		assertEquals(0x000102, one.cpicc);
		assertEquals(0x633597, one.iin);

		// Version 2's fare is 4 bytes, so 70000, which is over the 2-byte limit of 65535, fits,
		// and the same 7-byte group starts at byte 28.
		CarnetTicket two = carnet(new CardImage().head(14, 0x20, 0x29, 2).put(14, 22, 4, 70000).put(14, 28, 7, 0x04000103633597L));
		assertEquals(70000, two.fareAmount);
		assertEquals(4, two.counter);
		assertEquals(0x000103, two.cpicc);
		assertEquals(0x633597, two.iin);

		// Version 2 with CPICC and first block: the fixed block, the first block (2 bytes of
		// data), then the CPICC; the second block's own bit is clear.
		CarnetTicket blocks = carnet(new CardImage().head(14, 0x20, 0x03, 2).put(14, 33, 4, 0x00020001).put(14, 37, 3, 0x000104));
		assertFalse(blocks.hasSecondBlock);
		assertEquals(4, blocks.firstBlock.length);
		assertEquals(0x000104, blocks.cpicc);
	}

	private IsoDep reader(byte[] image) throws Exception
	{
		// connect() must precede any command sent through the reader.
		IsoDep isoDep = IsoDep.get(CardImageIsoDep.tap(image, 3));
		isoDep.connect();
		return isoDep;
	}

	@Test
	public void commandsJoinFurtherFramesAndFailOnErrorCodes() throws Exception
	{
		// A known pattern at the start of file 3 and a marker in its last byte show whether a
		// whole-file read reaches the end.
		CardImage card = new CardImage().put(3, 0, 8, 0x0102030405060708L).put(3, CardImage.SIZE - 1, 1, 0x7F);
		IsoDep isoDep = reader(card.bytes);

		// A successful select returns status 00 with no data, which comes back as an empty array.
		assertArrayEquals(new byte[0], CardReport.sendCommandWithData(isoDep, (byte) 0x5A, ITSO));
		// The read body is the file number, a 3-byte low-first offset and a 3-byte length, where 0
		// means to the end. A file longer than the shadow's 59-byte frame arrives in several
		// frames, which the call must join.
		byte[] file = CardReport.sendCommandWithData(isoDep, (byte) 0xBD, new byte[] { 3, 0, 0, 0, 0, 0, 0 });
		assertArrayEquals(Arrays.copyOfRange(card.bytes, 3 * CardImage.SIZE, 4 * CardImage.SIZE), file);
		// Offset 2, length 2 of the pattern 01…08 gives bytes 3 and 4.
		assertArrayEquals(new byte[] { 3, 4 }, CardReport.sendCommandWithData(isoDep, (byte) 0xBD, new byte[] { 3, 2, 0, 0, 2, 0, 0 }));

		// Each case uses a new reader, so no earlier selection carries over. The select gets code
		// A0, which the call reports as unknown, and the read gets 9D, permission denied.
		String[][] failures = { { "5A", "Unknown status code: a0" }, { "BD", "Permission denied" } };
		for (String[] failure : failures)
			try
			{
				// A foreign application is not found, and a read without the ITSO one is refused.
				CardReport.sendCommandWithData(reader(card.bytes), (byte) Integer.parseInt(failure[0], 16), new byte[] { 1, 2, 3, 0, 0, 0, 0 });
				fail();
			}
			catch (Exception expected)
			{
				assertEquals(failure[1], expected.getMessage());
			}
	}
}
