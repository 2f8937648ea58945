package com.welvimex.card;

import com.welvimex.dump.CardReport;
import com.welvimex.dump.ComparatorFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * Base ticket record. It copies directory metadata from the FileNode and picks the header and body
 * sectors; subclasses decode the bytes. A node not in use leaves every field at its default,
 * with headerBytes and entries null.
 */
public class TicketRecord
{
	public int number;
	public String name;
	public String productName;
	final int typeOne=1, typeTwo=2, typeThree=3;
	public String note = "";
	public Boolean active = true;
	public FileNode source;
	public int oid;
	public int ticketType;
	public int passengerType;
	public int vgp;
	public int iinl;
	public int expiry;
	public int status;
	public byte[] headerBytes;
	public byte[] bodyBytes;
	public int headerLength;
	public int headerFlags;
	public int headerVersion;
	public int bodyLength;
	public int bodyFlags;
	public int bodyVersion;
	public int entryCount;
	public RecordEntry entries[];
	public TicketRecord(FileNode node, Sector[] sectors)
	{
		if (node.inUse)
		{
			this.source = node;
			// oid is recordType * 8192 + recordSize. For example, type 2 with size 5 gives 16389.
			oid = (source.oidHighBits * 8192 )+ node.oidLowBits;
			ticketType = node.typ;
			passengerType = node.ptyp;
			vgp = node.vgp;
			iinl = node.iinl;
			expiry = node.expiryDate;
			status = node.status;
			if(node.sectorCount>0)
			{
				// Sectors are indexed from the end: path[0] of 3 selects sectors[12]. The header
				// is taken only when sectorCount is above 0, and the body only for vgp 1, via
				// path[1].
				if(sectors !=null) headerBytes = sectors[15-node.path[0]].data;
				else headerBytes = null;
			}
			if (vgp==1)
			{
				if(sectors !=null) bodyBytes = sectors[15-node.path[1]].data;
				else bodyBytes = null;
			}
			try{
				if(headerBytes!=null)
				{
					headerLength = CardReport.readBits(headerBytes, 0, 0, 6);
					headerFlags = CardReport.readBits(headerBytes, 0, 6, 6);
					headerVersion = CardReport.readBits(headerBytes, 1, 4, 4);
				}
				if(bodyBytes != null)
				{
					bodyLength = CardReport.readBits(bodyBytes, 0, 0, 6);
					bodyFlags = CardReport.readBits(bodyBytes, 0, 6, 6);
					bodyVersion = CardReport.readBits(bodyBytes, 1, 4, 4);
					// The mask 60 keeps bits 2 to 5 of bodyFlags. The count follows from the set
					// bits, top bit first: 32 gives 1, 48 gives 2, 56 gives 3, 60 gives 4. Any
					// other pattern gives 0.
					int entryCnt = bodyFlags & 60;
					if(entryCnt == 32) entryCount = 1;
					else if (entryCnt == 48) entryCount = 2;
					else if (entryCnt == 56) entryCount = 3;
					else if (entryCnt == 60) entryCount = 4;
					else if (entryCnt == 62) entryCount = 5;
					else entryCount = 0;
					// entries stays null when the count is 0.
					if (entryCount > 0) entries = new RecordEntry[entryCount]; 
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}

	public String describe()
	{
		return CardReport.describeProduct(this);
	}
	
	public String toString()
	{
		String desc = CardReport.lookupOidDescription(Integer.toString(oid));
		String exp = CardReport.daysSince1997ToDate(expiry);
		String txtCpicc = CardReport.getCpiccCode(this);
		String txtValue = "";
		String txtCount = "";
		// Sorting is in place, so calling toString reorders entries. After sorting, the first
		// entry supplies the value shown. With no entries, a purse shows 0.00 and a carnet prints
		// no count line.
		if(this instanceof PurseFile)
		{
			PurseFile p = (PurseFile)this;
			if (p.entries != null && p.entries.length > 0)
			{
				Arrays.sort(p.entries, ComparatorFactory.newComparator());
				FareEntry f = (FareEntry) p.entries[0];
				// Cents are converted and rounded to two places; for example, 1250 shows as 12.50.
				txtValue = "\tSTR = " + new BigDecimal(f.fareCents / 100.0).setScale(2, RoundingMode.HALF_EVEN) + "\n";
			}
			else
			{
				txtValue = "\tSTR = 0.00" + "\n";
			}
		}
		if(productName!=null && productName.equals("Carnet of Trips"))
		{
			if (this instanceof CarnetTripPass)
			{
				CarnetTripPass c = (CarnetTripPass)this;
				if (c.entries != null && c.entries.length > 0)
				{
					Arrays.sort(c.entries, ComparatorFactory.newComparator());
					CarnetEntry f = (CarnetEntry) c.entries[0];
					txtCount = "\tRemaining Tickets = " + f.remainingTickets + "\n";
				}
			}
			else if (this instanceof CarnetTicket)
			{
				CarnetTicket p = (CarnetTicket)this;
				if (p.entries != null && p.entries.length > 0)
				{
					Arrays.sort(p.entries, ComparatorFactory.newComparator());
					TicketEntry f = (TicketEntry) p.entries[0];
					txtCount = "\tRemaining Tickets = " + f.remainingTickets + "\n";
				}
			}
		}
		// %04d pads oid to at least four digits, so 7 prints as 0007. An empty CPICC code prints
		// as Any.
		return number + " " + name + "\n" +
			txtValue + txtCount + 
			"\tOID = " + (String.format("%04d", oid)) + " - " +desc+"\n"+
			"\tTYP = "+ ticketType + " - PTYP = " + passengerType +"\n" + 
			"\tCPICC = " + (txtCpicc.equals("")?"Any":txtCpicc) + "\n" +
			"\tEXP = " + exp;
	}
}
