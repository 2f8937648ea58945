/*
 * Decodes the fields shared by every transaction slot in a body sector. Slot i spans 15 bytes,
 * with these fields at i*15+2 to i*15+11, so slot 1 starts at byte 17. Subclasses read their own
 * fields from i*15+12.
 */
package com.welvimex.card;

import com.welvimex.dump.CardReport;

public class RecordEntry
{
	public int index;
	public int transactionType;
	public int transactionSequenceNumber;
	public int dateTimeStamp;
	public int actionSequenceNumber;
	public int periodCode;
	public RecordEntry(byte[] data, int i)
	{
		index = i;
		try{
			transactionType = CardReport.readBits(data, index * 15 + 2, 0, 4);
			transactionSequenceNumber = CardReport.readBits(data, index * 15 + 2, 4, 12);
			dateTimeStamp = CardReport.readBits(data, index * 15 + 4, 0, 24);
			actionSequenceNumber = CardReport.readBits(data, index * 15 + 7, 0, 32);
			periodCode = CardReport.readBits(data, index * 15 + 11, 0, 8);
		}catch(Exception e){e.printStackTrace();}
	}
}
