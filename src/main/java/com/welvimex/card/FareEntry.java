package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class FareEntry extends RecordEntry{
	public int fareCents;
	public int priceClass;
	public int priceZone;
	public int priceFlags;
	public boolean hasDiscount;
	public boolean isConcession;
	public boolean isReduced;
	public FareEntry(byte[] data, int i)
	{
		super(data, i);
		try{
			// Fare fields continue in the same slot from offset 12. priceFlags bits 0, 1 and 2
			// give hasDiscount, isConcession and isReduced. toString shows fareCents divided by
			// 100.
			fareCents = CardReport.readBits(data, index * 15 + 12, 0, 16);
			priceClass = CardReport.readBits(data, index * 15 + 14, 0, 4);
			priceZone = CardReport.readBits(data, index * 15 + 15, 0, 5);
			priceFlags = CardReport.readBits(data, index * 15 + 16, 5, 3);
			if((priceFlags & 0x01)==0) hasDiscount = false;
			else hasDiscount = true;
			if((priceFlags & 0x02)==0) isConcession = false;
			else isConcession = true;
			if((priceFlags & 0x04)==0) isReduced = false;
			else isReduced = true;
		}catch(Exception e){e.printStackTrace();}
	}
}
