package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class CarnetEntry extends RecordEntry
{
	public int remainingTickets;
	public int ticketCode;
	public int statusFlags;
	public boolean isValid;
	public boolean isUsed;
	public CarnetEntry(byte[] data, int i)
	{
		super(data, i);
		try{
			// Here remainingTickets is a full 8-bit byte at offset 12, unlike the 6-bit field in
			// TicketEntry. Status bit 0 gives isValid and bit 1 gives isUsed.
			remainingTickets = CardReport.readBits(data, index * 15 + 12, 0, 8);
			ticketCode = CardReport.readBits(data, index * 15 + 13, 0, 8);
			statusFlags = CardReport.readBits(data, index * 15 + 14, 0, 8);
			if((statusFlags & 0x01)==0) isValid = false;
			else isValid = true;
			if((statusFlags & 0x02)==0) isUsed = false;
			else isUsed = true;
		}catch(Exception e){e.printStackTrace();}
	}
}
