package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * TYP 2 stored value product. Its value records are read as FareEntry.
 */
public class PurseFile extends TicketRecord
{
	public int fileNumber;
	public int maxTransactions;
	public int statusFlags;
	public boolean isBlocked, isPurseLocked;
	public int lastTransaction;
	public int transactionCount;
	public int maxBalance;
	public int minBalance;
	public int purseLimit;
	public int purseVersion;
	public int sequence;
	public int category;
	public int subIndex;
	public int extraCount;
	public PurseFile(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			fileNumber = CardReport.readBits(headerBytes, 2, 0, 16);
			maxTransactions = CardReport.readBits(headerBytes, 4, 0, 8);
			statusFlags = CardReport.readBits(headerBytes, 5, 0, 8);
			isBlocked = (statusFlags & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			isPurseLocked = (statusFlags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			lastTransaction = CardReport.readBits(headerBytes, 6, 0, 16);
			transactionCount = CardReport.readBits(headerBytes, 8, 0, 16);
			maxBalance = CardReport.readBits(headerBytes, 10, 0, 16);
			minBalance = CardReport.readBits(headerBytes, 12, 0, 16);
			purseLimit = CardReport.readBits(headerBytes, 14, 0, 16);
			purseVersion = CardReport.readBits(headerBytes, 16, 0, 16);
			sequence = CardReport.readBits(headerBytes, 18, 0, 8);
			category = CardReport.readBits(headerBytes, 19, 0, 8);
			subIndex = CardReport.readBits(headerBytes, 20, 0, 8);
			extraCount = CardReport.readBits(headerBytes, 21, 0, 8);
		}catch(Exception e){e.printStackTrace();}
		if(entryCount>0)
		{
			for(int i=0;i<entryCount;i++)
			{
				entries[i] = new FareEntry(bodyBytes, i);
			}
		}
	}
}
