/*
 * Decodes a trip-pass ticket. The base class picks the header and body sectors; this constructor
 * unpacks the version 1 header into fixed fields and flag-gated optional blocks, then turns each
 * body slot into a CarnetEntry. An exception anywhere is printed, and the fields not yet read keep
 * their defaults.
 */
package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class CarnetTripPass extends TicketRecord
{
	public boolean isLocked, isPrinted, isReturned, 
		hasThirdBlock, hasSecondBlock, hasFirstBlock, hasSpare, hasExtended;
	public int region;
	public int validFrom;
	public int category;
	public int productType;
	public int zone;
	public int tariffCode;
	public int ticketNumber;
	public int channel;
	public int issuer;
	public int route;
	public int stop;
	public int priceGroup;
	public int balanceCents;
	public int usageCount;
	public int validDays;
	public byte[] shortBlock;
	public int dayMask;
	public int cpicc;
	public int extFlags;
	public int extCode;
	public int extLimit;
	public int extValue;
	public int extPoints;
	public boolean isPeak, isSeasonal, isPromo, isSimpleTicket;
	public byte[] firstBlock, secondBlock, thirdBlock;
	public CarnetTripPass(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			if (headerVersion ==1)
			{
				// Header flag bits map to the blocks in reverse: bit 0 gives the third block and
				// bit 2 the first, while the blocks are read first to third.
				hasThirdBlock = (headerFlags & 0x01)!=0; // true if bit 0 (mask & 1) is 1
				hasSecondBlock = (headerFlags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
				hasFirstBlock = (headerFlags & 0x04)!=0; // true if bit 2 (mask & 4) is 1
				hasSpare = false;
				hasExtended = (headerFlags & 0x08)!=0; // true if bit 3 (mask & 8) is 1
				region = CardReport.readBits(headerBytes, 2, 0, 8);
				validFrom = CardReport.readBits(headerBytes, 3, 0, 16);
				category = CardReport.readBits(headerBytes, 5, 0, 8);
				productType = CardReport.readBits(headerBytes, 6, 2, 6);
				// zone starts at bit 2 of byte 7 and runs 14 bits into byte 8; tariffCode and
				// ticketNumber split the 16 bits from byte 9 as 5 and 11.
				zone = CardReport.readBits(headerBytes, 7, 2, 14);
				tariffCode = CardReport.readBits(headerBytes, 9, 0, 5);
				ticketNumber = CardReport.readBits(headerBytes, 9, 5, 11);
				channel = CardReport.readBits(headerBytes, 11, 5, 3);
				issuer = CardReport.readBits(headerBytes, 12, 0, 8);
				route = CardReport.readBits(headerBytes, 13, 0, 8);
				stop = CardReport.readBits(headerBytes, 14, 0, 8);
				priceGroup = CardReport.readBits(headerBytes, 15, 4, 4);
				balanceCents = CardReport.readBits(headerBytes, 16, 0, 16);
				usageCount = CardReport.readBits(headerBytes, 18, 0, 4);
				validDays = CardReport.readBits(headerBytes, 18,4,12);
				shortBlock = CardReport.copyRange(headerBytes, 20, 4);
				dayMask = CardReport.readBits(headerBytes, 24, 0, 8);
				cpicc = CardReport.readBits(headerBytes, 25, 0, 16);
				// dp is the read cursor for the optional part. It stays at 27 without an extended
				// block, or moves to 33, past bytes 27 to 32.
				int dp = 27;
				if(hasExtended)
				{
					extFlags = CardReport.readBits(headerBytes, 27, 4, 4);
					extCode = CardReport.readBits(headerBytes, 28, 0, 8);
					extLimit = CardReport.readBits(headerBytes, 29, 0, 8);
					extValue = CardReport.readBits(headerBytes, 30, 0, 16);
					extPoints = CardReport.readBits(headerBytes, 32, 4, 4);
					dp = 33;
					// The four booleans come from the four bits of extFlags.
					isPeak = ((extFlags & 0x01)!=0); // true if bit 0 (mask & 1) is 1
					isSeasonal = ((extFlags & 0x02)!=0); // true if bit 1 (mask & 2) is 1
					isPromo = ((extFlags & 0x04)!=0); // true if bit 2 (mask & 4) is 1
					isSimpleTicket = ((extFlags & 0x08)!=0); // true if bit 3 (mask & 8) is 1
				}
				else
				{
					isPeak = isSeasonal = isPromo = isSimpleTicket = false;
				}
				if(hasFirstBlock)
				{
					// Each block has a leading byte at dp and its length at dp+1, and the copy
					// takes both plus the length: with dp 27 and a length of 5, bytes 27 to 33 are
					// copied and dp becomes 34.
					int reclen = headerBytes[dp+1];
					firstBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp+=reclen+2;
				}
				if(hasSecondBlock)
				{
					int reclen = headerBytes[dp+1];
					secondBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp+=reclen+2;
				}
				if(hasThirdBlock)
				{
					int reclen = headerBytes[dp+1];
					thirdBlock = CardReport.copyRange(headerBytes, dp, reclen+2);
					dp+=reclen+2;
				}
			}
			else if (headerVersion ==2)
			{
				
			}
			// entries was sized to entryCount by the base class; slot i is decoded from bodyBytes
			// starting at byte i*15+2.
			if(entryCount>0)
			{
				for(int i=0;i<entryCount;i++)
				{
					entries[i] = new CarnetEntry(bodyBytes, i);
				}		
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
