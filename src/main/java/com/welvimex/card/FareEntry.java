package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class FareEntry extends RecordEntry{
	public int fareCents;
	public int valueCurrencyCode;
	public int cumulativeFare;
	public int typ2ValueFlags;
	public boolean autoTopUp;
	public boolean ipePriorityOverride;
	public boolean autoTopUpInternal;
	public FareEntry(byte[] data, int i)
	{
		super(data, i);
		try{
			// Fare fields continue in the same slot from offset 12. typ2ValueFlags bits 0, 1 and
			// 2 give autoTopUp, ipePriorityOverride and autoTopUpInternal. toString shows
			// fareCents divided by 100.
			fareCents = CardReport.readBits(data, index * 15 + 12, 0, 16);
			valueCurrencyCode = CardReport.readBits(data, index * 15 + 14, 0, 4);
			cumulativeFare = CardReport.readBits(data, index * 15 + 15, 0, 5);
			typ2ValueFlags = CardReport.readBits(data, index * 15 + 16, 5, 3);
			if((typ2ValueFlags & 0x01)==0) autoTopUp = false;
			else autoTopUp = true;
			if((typ2ValueFlags & 0x02)==0) ipePriorityOverride = false;
			else ipePriorityOverride = true;
			if((typ2ValueFlags & 0x04)==0) autoTopUpInternal = false;
			else autoTopUpInternal = true;
		}catch(Exception e){e.printStackTrace();}
	}
}
