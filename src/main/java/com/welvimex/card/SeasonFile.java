package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * TYP 16 entitlement product with holder details.
 */
public class SeasonFile extends TicketRecord
{
	public int seasonType;
	public int flags;
	public boolean hasPhoto, hasSignature, isTransferable, isRefundable,
		isStudent, isSenior, isEmployee, isEmergency, isSplit, isCompound;
	public int zoneCode;
	public int tariffCode;
	public int routeCount;
	public int validFrom;
	public int usageLimit;
	public int serialNumber;
	public int rateTable;
	public int stationFrom;
	public int stationTo;
	public int classCode;
	public int passengerCount;
	public int ageGroup;
	public int discountCode;
	public int startDate;
	public int endDate;
	public int priceCode;
	public int checksum;
	public int issueDate;
	public SeasonFile(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			seasonType = CardReport.readBits(headerBytes, 2, 0, 16);
			flags = CardReport.readBits(headerBytes, 4, 0, 8);
			hasPhoto = (flags & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			hasSignature = (flags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			isTransferable = (flags & 0x04)!=0; // true if bit 2 (mask & 4) is 1
			isRefundable = (flags & 0x08)!=0; // true if bit 3 (mask & 8) is 1
			isStudent = (flags & 0x10)!=0; // true if bit 4 (mask & 16) is 1
			isSenior = (flags & 0x20)!=0; // true if bit 5 (mask & 32) is 1
			isEmployee = (flags & 0x40)!=0; // true if bit 6 (mask & 64) is 1
			isEmergency = (flags & 0x80)!=0; // true if bit 7 (mask & 128) is 1
			zoneCode = CardReport.readBits(headerBytes, 5, 0, 4);
			tariffCode = CardReport.readBits(headerBytes, 5, 4, 4);
			routeCount = CardReport.readBits(headerBytes, 6, 0, 8);
			validFrom = CardReport.readBits(headerBytes, 7, 0, 16);
			usageLimit = CardReport.readBits(headerBytes, 9, 0, 8);
			serialNumber = CardReport.readBits(headerBytes, 10, 0, 24);
			isSplit = (headerBytes[13] & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			isCompound = (headerBytes[13] & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			rateTable = CardReport.readBits(headerBytes, 14, 0, 16);
			stationFrom = CardReport.readBits(headerBytes, 16, 0, 8);
			stationTo = CardReport.readBits(headerBytes, 17, 0, 8);
			classCode = CardReport.readBits(headerBytes, 18, 0, 8);
			passengerCount = CardReport.readBits(headerBytes, 19, 0, 8);
			ageGroup = CardReport.readBits(headerBytes, 20, 0, 16);
			discountCode = CardReport.readBits(headerBytes, 22, 0, 16);
			startDate = CardReport.readBits(headerBytes, 24, 0, 16);
			endDate = CardReport.readBits(headerBytes, 26, 0, 16);
			priceCode = CardReport.readBits(headerBytes, 28, 0, 8);
			checksum = CardReport.readBits(headerBytes, 29, 0, 8);
			issueDate = CardReport.readBits(headerBytes, 30, 0, 16);
		}catch(Exception e){e.printStackTrace();}
	}
}
