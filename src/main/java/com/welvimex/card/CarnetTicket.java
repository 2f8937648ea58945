package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * Carnet ticket decoded from the header sector. The field layout depends on headerVersion. Any
 * other version leaves every header field at its default, though body entries are still read.
 */
public class CarnetTicket extends TicketRecord
{
	// header
	public boolean hasCpicc, hasFirstBlock, hasSecondBlock, hasCounter, hasSequence, hasFixedBlock, hasIin;
	public int region;
	public int validFrom;
	public int flags;
	public int productType;
	public int expiryDays;
	public int tripCount;
	public int travelClass;
	public int versionBits;
	public int tariffGroup;
	public int balance;
	public int stationCode;
	public int lineCode;
	public int dayCode;
	public int hourCode;
	public int minuteCode;
	public int zoneCode;
	public int fareAmount;
	public int agency;
	public int routeCode;
	public int sequence;
	public byte[] firstBlock;
	public byte[] secondBlock;
	public int counter;
	public int cpicc;
	public int iin;
	// flags
	public boolean isSuspended, isRefundable, isTransferable, printReceipt,
		isAnnual, isStudent, isSenior, isDisabled,
		isGroup, isWeekend, isNightly, isPersonal;
	public byte[] fixedBlock;
	/**
	 * Parse errors are printed and swallowed. A short or malformed sector gives a partly filled
	 * object rather than an exception.
	 */
	public CarnetTicket(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			if (headerVersion == 1)
			{
				hasCpicc = ((headerFlags & 0x01)!=0); // true if bit 0 (mask & 1) is 1
				hasFirstBlock = ((headerFlags & 0x02)!=0); // true if bit 1 (mask & 2) is 1
				hasSecondBlock = ((headerFlags & 0x04)!=0); // true if bit 2 (mask & 4) is 1
				hasCounter = ((headerFlags & 0x08)!=0); // true if bit 3 (mask & 8) is 1
				hasSequence = ((headerFlags & 0x10)!=0); // true if bit 4 (mask & 16) is 1
				hasIin = ((headerFlags & 0x20)!=0); // true if bit 5 (mask & 32) is 1
				// Version 1 has no fixed block, so fixedBlock stays null.
				hasFixedBlock = false;
				region = CardReport.readBits(headerBytes, 2, 0, 8);
				validFrom = CardReport.readBits(headerBytes, 3, 0, 16);
				flags = CardReport.readBits(headerBytes, 5, 0, 16);
				productType = CardReport.readBits(headerBytes, 7, 2, 6);
				expiryDays = CardReport.readBits(headerBytes, 8, 0, 14);
				tripCount = CardReport.readBits(headerBytes, 9, 6, 11);
				travelClass = CardReport.readBits(headerBytes, 11, 2, 6);
				versionBits = CardReport.readBits(headerBytes, 12, 0, 3);
				tariffGroup = CardReport.readBits(headerBytes, 12, 3, 5);
				balance = CardReport.readBits(headerBytes, 13, 0, 24);
				stationCode = CardReport.readBits(headerBytes, 16, 0, 8);
				lineCode = CardReport.readBits(headerBytes, 17, 0, 8);
				dayCode = CardReport.readBits(headerBytes, 18, 0, 8);
				hourCode = CardReport.readBits(headerBytes, 19, 0, 8);
				minuteCode = CardReport.readBits(headerBytes, 20, 0, 8);
				zoneCode = CardReport.readBits(headerBytes, 21, 4, 4);
				fareAmount = CardReport.readBits(headerBytes, 22, 0, 16);
				agency = CardReport.readBits(headerBytes, 24, 0, 4);
				routeCode = CardReport.readBits(headerBytes, 24, 4, 12);
				// optional fields follow, each present only when its header flag is set
				int dp = 26;
				if(hasSequence)
				{
					// Sequence is read at the literal offset 26, and dp is set to 28 rather than
					// advanced. This matches dp only because sequence is the first optional field.
					sequence = CardReport.readBits(headerBytes, 26, 0, 16);
					dp=28;
				}
				if(hasFirstBlock)
				{
					// Length-prefixed block: byte dp+1 holds the payload length, and the copy
					// includes the two leading bytes. For example, reclen 5 copies 7 bytes and
					// moves dp on by 7.
					int reclen = headerBytes[dp+1];
					firstBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp += reclen+2;
				}
				if(hasSecondBlock)
				{
					int reclen = headerBytes[dp+1];
					secondBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp += reclen+2;
				}
				if(hasCounter)
				{
					counter = CardReport.readBits(headerBytes, dp, 0, 8); dp++;
				}
				if(hasCpicc)
				{
					cpicc = CardReport.readBits(headerBytes, dp, 0, 24); dp+=3;
				}
				if(hasIin)
				{
					iin = CardReport.readBits(headerBytes, dp, 0, 24); dp+=3;
				}
			}
			else if (headerVersion ==2)
			{
				hasCpicc = (headerFlags & 0x01)!=0; // true if bit 0 (mask & 1) is 1
				hasFirstBlock = (headerFlags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
				hasSecondBlock = (headerFlags & 0x04)!=0; // true if bit 2 (mask & 4) is 1
				hasFixedBlock = (headerFlags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
				hasCounter = (headerFlags & 0x08)!=0; // true if bit 3 (mask & 8) is 1
				hasSequence = (headerFlags & 0x10)!=0; // true if bit 4 (mask & 16) is 1
				hasIin = (headerFlags & 0x20)!=0; // true if bit 5 (mask & 32) is 1
				region = CardReport.readBits(headerBytes, 2, 0, 8);
				validFrom = CardReport.readBits(headerBytes, 3, 0, 16);
				flags = CardReport.readBits(headerBytes, 5, 0, 16);
				productType = CardReport.readBits(headerBytes, 7, 2, 6);
				expiryDays = CardReport.readBits(headerBytes, 8, 0, 14);
				tripCount = CardReport.readBits(headerBytes, 9, 6, 11);
				travelClass = CardReport.readBits(headerBytes, 11, 2, 6);
				versionBits = CardReport.readBits(headerBytes, 12, 0, 3);
				tariffGroup = CardReport.readBits(headerBytes, 12, 3, 5);
				balance = CardReport.readBits(headerBytes, 13, 0, 24);
				stationCode = CardReport.readBits(headerBytes, 16, 0, 8);
				lineCode = CardReport.readBits(headerBytes, 17, 0, 8);
				dayCode = CardReport.readBits(headerBytes, 18, 0, 8);
				hourCode = CardReport.readBits(headerBytes, 19, 0, 8);
				minuteCode = CardReport.readBits(headerBytes, 20, 0, 8);
				zoneCode = CardReport.readBits(headerBytes, 21, 4, 4);
				// Version 2 widens fareAmount to 32 bits. This moves agency, routeCode and the
				// optional area two bytes later than in version 1 (26 becomes 28).
				fareAmount = CardReport.readBits(headerBytes, 22, 0, 32);
				agency = CardReport.readBits(headerBytes, 26, 0, 4);
				routeCode = CardReport.readBits(headerBytes, 26, 4, 12);
				// optional fields follow, each present only when its header flag is set
				int dp = 28;
				if(hasSequence)
				{
					sequence = CardReport.readBits(headerBytes, 28, 0, 16);
					dp=30;
				}
				if(hasCounter)
				{
					counter = CardReport.readBits(headerBytes, dp, 0, 8); dp++;
				}
				if(hasFixedBlock)
				{
					// The fixed block has no length prefix and always takes 5 bytes.
					fixedBlock = CardReport.copyRange(headerBytes, dp, 5); dp +=5;
				}
				if(hasFirstBlock)
				{
					int reclen = headerBytes[dp+1];
					firstBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp += reclen+2;
				}
				if(hasSecondBlock)
				{
					int reclen = headerBytes[dp+1];
					secondBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp += reclen+2;
				}
				if(hasCpicc)
				{
					cpicc = CardReport.readBits(headerBytes, dp, 0, 24); dp+=3;
				}
				if(hasIin)
				{
					iin = CardReport.readBits(headerBytes, dp, 0, 24); dp+=3;
				}
			}
			// These are derived after either branch. For an unrecognised version, flags is 0, so
			// all stay false.
			isSuspended = (flags & 0x0001)!=0; // true if bit 0 (mask & 0x0001) is 1
			isRefundable = (flags & 0x0020)!=0; // true if bit 5 (mask & 0x0020) is 1
			isTransferable = (flags & 0x0040)!=0; // true if bit 6 (mask & 0x0040) is 1
			printReceipt = (flags & 0x0080)!=0; // true if bit 7 (mask & 0x0080) is 1
			isAnnual = (flags & 0x0100)!=0; // true if bit 8 (mask & 0x0100) is 1
			isStudent = (flags & 0x0200)!=0; // true if bit 9 (mask & 0x0200) is 1
			isSenior = (flags & 0x0400)!=0; // true if bit 10 (mask & 0x0400) is 1
			isDisabled = (flags & 0x0800)!=0; // true if bit 11 (mask & 0x0800) is 1
			isGroup = (flags & 0x1000)!=0; // true if bit 12 (mask & 0x1000) is 1
			isWeekend = (flags & 0x2000)!=0; // true if bit 13 (mask & 0x2000) is 1
			isNightly = (flags & 0x4000)!=0; // true if bit 14 (mask & 0x4000) is 1
			isPersonal = (flags & 0x8000)!=0; // true if bit 15 (mask & 0x8000) is 1
		
			// entryCount and entries come from TicketRecord, which allocates entries only when
			// entryCount is above 0. Entry i is decoded from its own slot in bodyBytes.
			if(entryCount>0)
			{
				for(int i=0;i<entryCount;i++)
				{
					entries[i] = new TicketEntry(bodyBytes, i);
				}		
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
