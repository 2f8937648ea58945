package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * Decodes a header sector on its own. Exceptions are swallowed, so a short array leaves the later
 * fields at 0.
 */
public class TicketHeader
{
	public byte[] mcrn = null;
	public byte[] spareBytes = null;

	public int length;
	public int bitmap;
	public boolean isCompactShell;
	public boolean isFullShell;
	public boolean hasMcrn;
	public int format;
	public int iin;
	public int oid;
	public int issn;
	public int checkDigit;
	public int fvc;
	public int ksc;
	public int kvc;
	public int rfu;
	public int expiryDate;
	public int sectorSize;
	public int sectorCount;
	public int maxDirectoryEntries;
	public int sectorChainTableSize;
	public int crc;
	public int calculatedCrc;
	
	public TicketHeader(byte[] headerBytes)
	{
		try {
			length = CardReport.readBits(headerBytes, 0, 0, 6);
			bitmap = CardReport.readBits(headerBytes, 0, 6, 6);
			// bitmap is 6 bits wide, so 0x3f covers every flag. A compact shell has no flag set.
			if((bitmap & 0x3f)==0)
			{
				isCompactShell = true;
			}else isCompactShell = false;
			if((bitmap & 0x01)==0x01)
			{
				isFullShell = true;
			}else isFullShell = false;
			if((bitmap & 0x02)==0x02)
			{
				hasMcrn = true;
			}else hasMcrn = false;
			format = CardReport.readBits(headerBytes, 1, 4, 4);
			iin = CardReport.readBits(headerBytes, 2, 0, 24);
			oid = CardReport.readBits(headerBytes, 5, 0, 16);
			issn = CardReport.readBits(headerBytes, 7, 0, 28);
			checkDigit = CardReport.readBits(headerBytes, 10, 4, 4);			
			fvc = CardReport.readBits(headerBytes, 11, 0, 8);
			ksc = CardReport.readBits(headerBytes, 12, 0, 8);
			kvc = CardReport.readBits(headerBytes, 13, 0, 8);
			rfu = CardReport.readBits(headerBytes, 14, 0, 2);
			expiryDate = CardReport.readBits(headerBytes, 14, 2, 14);
			sectorSize = CardReport.readBits(headerBytes, 16, 0, 8);
			sectorCount = CardReport.readBits(headerBytes, 17, 0, 8);
			maxDirectoryEntries = CardReport.readBits(headerBytes, 18, 0, 8);
			sectorChainTableSize = CardReport.readBits(headerBytes, 19, 0, 8);
			// The tail layout depends on hasMcrn. With it, the 10-byte MCRN sits at bytes
			// 20 to 29 and the stored crc at 30. Without it, the stored crc is at 22. calculatedCrc
			// holds the value from computeCrc16.
			if(hasMcrn)
			{
				mcrn = CardReport.copyRange(headerBytes, 20, 10);
				crc = CardReport.readBits(headerBytes, 30, 0, 16);
				calculatedCrc = CardReport.computeCrc16(headerBytes,29);
			}
			else
			{
				crc = CardReport.readBits(headerBytes, 22, 0, 16);
				calculatedCrc = CardReport.computeCrc16(headerBytes,21);
			}
		} catch(Exception e){e.printStackTrace();}
	}

}
