package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * Decodes a header sector on its own. Exceptions are swallowed, so a short array leaves the later
 * fields at 0.
 */
public class TicketHeader
{
	public byte[] extraBlock = null;
	public byte[] spareBytes = null;

	public int headerType;
	public int headerFlags;
	public boolean isEmpty;
	public boolean hasFirst;
	public boolean hasSecond;
	public int format;
	public int serialNumber;
	public int issueTime;
	public int balance;
	public int pattern;
	public int zoneA;
	public int zoneB;
	public int zoneC;
	public int cycle;
	public int sequenceNo;
	public int dayOne;
	public int dayTwo;
	public int dayThree;
	public int dayFour;
	public int crc;
	public int checkByte;
	
	public TicketHeader(byte[] headerBytes)
	{
		try {
			headerType = CardReport.readBits(headerBytes, 0, 0, 6);
			headerFlags = CardReport.readBits(headerBytes, 0, 6, 6);
			// headerFlags is 6 bits wide, so 0x3f covers every flag. Empty means no flag is set.
			if((headerFlags & 0x3f)==0)
			{
				isEmpty = true;
			}else isEmpty = false;
			if((headerFlags & 0x01)==0x01)
			{
				hasFirst = true;
			}else hasFirst = false;
			if((headerFlags & 0x02)==0x02)
			{
				hasSecond = true;
			}else hasSecond = false;
			format = CardReport.readBits(headerBytes, 1, 4, 4);
			serialNumber = CardReport.readBits(headerBytes, 2, 0, 24);
			issueTime = CardReport.readBits(headerBytes, 5, 0, 16);
			balance = CardReport.readBits(headerBytes, 7, 0, 28);
			pattern = CardReport.readBits(headerBytes, 10, 4, 4);			
			zoneA = CardReport.readBits(headerBytes, 11, 0, 8);
			zoneB = CardReport.readBits(headerBytes, 12, 0, 8);
			zoneC = CardReport.readBits(headerBytes, 13, 0, 8);
			cycle = CardReport.readBits(headerBytes, 14, 0, 2);
			sequenceNo = CardReport.readBits(headerBytes, 14, 2, 14);
			dayOne = CardReport.readBits(headerBytes, 16, 0, 8);
			dayTwo = CardReport.readBits(headerBytes, 17, 0, 8);
			dayThree = CardReport.readBits(headerBytes, 18, 0, 8);
			dayFour = CardReport.readBits(headerBytes, 19, 0, 8);
			// The tail layout depends on hasSecond. With it, a 10-byte extra block sits at bytes
			// 20 to 29 and the stored crc at 30. Without it, the stored crc is at 22. checkByte
			// holds the value from computeCrc16.
			if(hasSecond)
			{
				extraBlock = CardReport.copyRange(headerBytes, 20, 10);
				crc = CardReport.readBits(headerBytes, 30, 0, 16);
				checkByte = CardReport.computeCrc16(headerBytes,29);
			}
			else
			{
				crc = CardReport.readBits(headerBytes, 22, 0, 16);
				checkByte = CardReport.computeCrc16(headerBytes,21);
			}
		} catch(Exception e){e.printStackTrace();}
	}

}
