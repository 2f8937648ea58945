package com.welvimex.card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.welvimex.dump.CardReport;

import java.util.ArrayList;

/**
 * A card read over IsoDep: the 16 files of its ITSO application. File 15 (sector 0) holds the
 * shell, File 0 (sector 15) the directory, and each directory entry in use a product.
 */
public class ItsoCard
{
	/** The ITSO application's AID, least significant byte first. */
	private static final byte[] AID = { (byte) 0xA0, 0x02, 0x16 };
	private static final byte SELECT_APPLICATION = (byte) 0x5A;
	private static final byte READ_DATA = (byte) 0xBD;

	private final Sector[] sectors;
	private final TicketHeader header;
	private final CardApplication application;
	private final ArrayList<TicketRecord> files = new ArrayList<TicketRecord>();

	ItsoCard(Sector[] sectors)
	{
		this.sectors = sectors;
		header = new TicketHeader(sectors[15].data);
		application = new CardApplication(sectors[0].data);

		for (int x = 1; x < 9; x++)
		{
			FileNode node = application.entries[x];
			// An entry not in use, or E8 while it holds the cyclic log, has no product.
			if (!node.inUse || (x == 8 && (application.bitmap & 0x06) == 0x02))
				continue;

			// The entry's TYP picks the kind of product.
			TicketRecord record;
			if (node.typ == 2)
				record = new PurseFile(node, sectors);
			else if (node.typ == 16)
				record = new SeasonFile(node, sectors);
			else if (node.typ == 22)
				record = new CarnetTicket(node, sectors);
			else if (node.typ == 23)
				record = new CarnetTripPass(node, sectors);
			else
				record = new TicketFile(node, sectors);

			// A product found in the reference database is named, typed and shown or hidden by
			// it; any other is named after its TYP and shown.
			String[] product = CardReport.lookupProductRecord(record);
			if (product.length == 3)
			{
				record.name = product[0];
				record.productName = product[1];
				record.active = !product[2].equals("0");
			}
			else
				record.name = CardReport.lookupTypeDescription(Integer.toString(record.ticketType));
			files.add(record);
		}
	}

	/**
	 * Reads the card: selects the ITSO application, then reads each of its files whole.
	 * 
	 * @param tag The tapped tag.
	 * @return The card, or null when it can't be read.
	 */
	public static ItsoCard readCard(Tag tag)
	{
		try
		{
			IsoDep isoDep = IsoDep.get(tag);
			isoDep.connect();
			CardReport.sendCommandWithData(isoDep, SELECT_APPLICATION, AID);

			Sector[] sectors = new Sector[16];
			for (int file = 0; file < sectors.length; file++)
			{
				// File number, then offset 0 and length 0 (the whole file), least significant
				// byte first.
				byte[] command = { (byte) file, 0, 0, 0, 0, 0, 0 };
				sectors[file] = new Sector(CardReport.sendCommandWithData(isoDep, READ_DATA, command));
			}
			isoDep.close();
			return new ItsoCard(sectors);
		}
		catch (Exception e)
		{
			// No IsoDep, a lost connection, an error status or a directory too short.
			e.printStackTrace();
			return null;
		}
	}

	public TicketHeader getHeader()
	{
		return header;
	}

	public CardApplication getApplication()
	{
		return application;
	}

	public Sector[] getSectors()
	{
		return sectors;
	}

	public ArrayList<TicketRecord> getFiles()
	{
		return files;
	}

	public String getCardType()
	{
		return header.isFullShell ? "ITSO Full Shell" : "ITSO Compact Shell";
	}

	/**
	 * @return The ISRN from the shell: IIN, OID, ISSN and check digit in hex, space separated.
	 */
	public String getFormattedIsrn()
	{
		return CardReport.padLeft(Integer.toHexString(header.iin), 6) + " " +
				CardReport.padLeft(Integer.toHexString(header.oid), 4) + " " +
				CardReport.padLeft(Integer.toHexString(header.issn), 7) + " " +
				Integer.toHexString(header.checkDigit);
	}

	/**
	 * @return The ISRN's 18 digits with no spaces.
	 */
	public String getIsrn()
	{
		return getFormattedIsrn().replace(" ", "");
	}

	/**
	 * @return The shell's expiry date.
	 */
	public String getExpiryDate()
	{
		return CardReport.daysSince1997ToDate(header.expiryDate);
	}

	/**
	 * @return Whether bit 0 of the directory's bitmap marks the card hotlisted.
	 */
	public Boolean isHotlisted()
	{
		return (application.bitmap & 0x01) != 0;
	}

	/**
	 * @return Whether bit 2 of the shell's bitmap marks the shell blocked.
	 */
	public Boolean isLocked()
	{
		return (header.bitmap & 0x04) != 0;
	}
}
