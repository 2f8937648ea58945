package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class TicketEntry extends RecordEntry
{
	public int remainingTickets;
	public int ticketFlags;
	public int ticketNumber;
	public int issueCode;
	public boolean isValid;
	public boolean isUsed;
	public TicketEntry(byte[] data, int i)
	{
		super(data, i);
		try{
			// remainingTickets (6 bits) and ticketFlags share byte 12 of the slot. Flag bit 0
			// gives isValid and bit 1 gives isUsed.
			remainingTickets = CardReport.readBits(data, index * 15 + 12, 0, 6);
			ticketFlags = CardReport.readBits(data, index * 15 + 12, 6, 6);
			ticketNumber = CardReport.readBits(data, index * 15 + 13, 4, 14);
			issueCode = CardReport.readBits(data, index * 15 + 15, 2, 14);
			if((ticketFlags & 0x01)==0) isValid = false;
			else isValid = true;
			if((ticketFlags & 0x02)==0) isUsed = false;
			else isUsed = true;
		}catch(Exception e){e.printStackTrace();}
	}
}
