package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class CarnetEntry extends RecordEntry
{
	public int remainingTickets;
	public int transferCount;
	public int typ23ValueFlags;
	public boolean autoRenew;
	public boolean usedChecked;
	public CarnetEntry(byte[] data, int i)
	{
		super(data, i);
		try{
			// Here remainingTickets is a full 8-bit byte at offset 12, unlike the 6-bit field in
			// TicketEntry. Flag bit 0 gives autoRenew and bit 1 gives usedChecked.
			remainingTickets = CardReport.readBits(data, index * 15 + 12, 0, 8);
			transferCount = CardReport.readBits(data, index * 15 + 13, 0, 8);
			typ23ValueFlags = CardReport.readBits(data, index * 15 + 14, 0, 8);
			if((typ23ValueFlags & 0x01)==0) autoRenew = false;
			else autoRenew = true;
			if((typ23ValueFlags & 0x02)==0) usedChecked = false;
			else usedChecked = true;
		}catch(Exception e){e.printStackTrace();}
	}
}
