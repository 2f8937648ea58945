/*
 * Adds ticket-count, flag and expiry fields to a body slot, read from byte i*15+12 onward after
 * the shared fields.
 */
package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class TicketEntry extends RecordEntry
{
	public int remainingTickets;
	public int typ22ValueFlags;
	public int expiryDateSp;
	public int expiryDateCurrent;
	public boolean autoRenew;
	public boolean storedPassesMode;
	public TicketEntry(byte[] data, int i)
	{
		super(data, i);
		try{
			// remainingTickets (6 bits) and typ22ValueFlags share byte 12 of the slot. Flag bit 0
			// gives autoRenew and bit 1 gives storedPassesMode.
			remainingTickets = CardReport.readBits(data, index * 15 + 12, 0, 6);
			// The flags start at bit 6 of byte 12 and run into byte 13; remainingTickets, at 6
			// bits, ranges 0 to 63.
			typ22ValueFlags = CardReport.readBits(data, index * 15 + 12, 6, 6);
			// The two 14-bit expiry fields start at bit 4 of byte 13 and bit 2 of byte 15.
			expiryDateSp = CardReport.readBits(data, index * 15 + 13, 4, 14);
			expiryDateCurrent = CardReport.readBits(data, index * 15 + 15, 2, 14);
			if((typ22ValueFlags & 0x01)==0) autoRenew = false;
			else autoRenew = true;
			if((typ22ValueFlags & 0x02)==0) storedPassesMode = false;
			else storedPassesMode = true;
		}catch(Exception e){e.printStackTrace();}
	}
}
