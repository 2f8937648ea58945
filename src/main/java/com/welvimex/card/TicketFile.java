package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * Entitlement product: every TYP that no other kind takes.
 */
public class TicketFile extends TicketRecord
{
	public int ticketType2;
	public int permissions;
	public boolean allowRefund, allowTransfer, allowExtend, allowPartial,
		allowExpiry, allowRenewal, allowBonus, allowGift;
	public int zone;
	public int tariff;
	public int ticketCount;
	public int validUntil;
	public int lastUse;
	public int issueDate;
	public int issuerCode;
	public int routeCode;
	public int stopCount;
	public int zoneCount;
	public int fareCode;
	public int passengerType2;
	public int discount;
	public int validFrom;
	public TicketFile(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			ticketType2 = CardReport.readBits(headerBytes, 2, 0, 16);
			permissions = CardReport.readBits(headerBytes, 4, 0, 8);
			allowRefund = (permissions & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			allowTransfer = (permissions & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			allowExtend = (permissions & 0x04)!=0; // true if bit 2 (mask & 4) is 1
			allowPartial = (permissions & 0x08)!=0; // true if bit 3 (mask & 8) is 1
			allowExpiry = (permissions & 0x10)!=0; // true if bit 4 (mask & 16) is 1
			allowRenewal = (permissions & 0x20)!=0; // true if bit 5 (mask & 32) is 1
			allowBonus = (permissions & 0x40)!=0; // true if bit 6 (mask & 64) is 1
			allowGift = (permissions & 0x80)!=0; // true if bit 7 (mask & 128) is 1
			zone = CardReport.readBits(headerBytes, 5, 0, 4);
			tariff = CardReport.readBits(headerBytes, 5, 4, 4);
			ticketCount = CardReport.readBits(headerBytes, 6, 0, 8);
			validUntil = CardReport.readBits(headerBytes, 7, 0, 24);
			lastUse = CardReport.readBits(headerBytes, 10, 0, 8);
			issueDate = CardReport.readBits(headerBytes, 11, 0, 8);
			issuerCode = CardReport.readBits(headerBytes, 12, 0, 16);
			routeCode = CardReport.readBits(headerBytes, 14, 0, 8);
			stopCount = CardReport.readBits(headerBytes, 15, 0, 8);
			zoneCount = CardReport.readBits(headerBytes, 16, 0, 16);
			fareCode = CardReport.readBits(headerBytes, 18, 0, 16);
			passengerType2 = CardReport.readBits(headerBytes, 20, 0, 8);
			discount = CardReport.readBits(headerBytes, 21, 0, 8);
			validFrom = CardReport.readBits(headerBytes, 22, 0, 16);
		}catch(Exception e){e.printStackTrace();}
	}
}
