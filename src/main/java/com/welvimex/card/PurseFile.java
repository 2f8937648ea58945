/*
 * Reads the purse fields from the product's header bytes at fixed byte offsets, after TicketRecord
 * has set up the product, then builds a FareEntry for each of its value records from the body
 * bytes. The header is read inside one try, so a failure part way, such as a header shorter than
 * 22 bytes, leaves that field and all later ones at zero, while the value records are still read.
 */
package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * TYP 2 stored value product. Its value records are read as FareEntry.
 */
public class PurseFile extends TicketRecord
{
	public int removeDate;
	public int productRetailer;
	public int typ2Flags;
	public boolean printTicket, printReceipt;
	public int threshold;
	public int topUpAmount;
	public int maxValue;
	public int maximumNegativeAmount;
	public int depositAmount;
	public int startDateAutoTopUp;
	public int rfu;
	public int depositMethodOfPayment;
	public int depositCurrencyCode;
	public int depositVatSalesTax;
	public PurseFile(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			removeDate = CardReport.readBits(headerBytes, 2, 0, 16);
			productRetailer = CardReport.readBits(headerBytes, 4, 0, 8);
			typ2Flags = CardReport.readBits(headerBytes, 5, 0, 8);
			// For example typ2Flags 0x03 sets both print flags, and 0x02 sets only printReceipt.
			printTicket = (typ2Flags & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			printReceipt = (typ2Flags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			threshold = CardReport.readBits(headerBytes, 6, 0, 16);
			topUpAmount = CardReport.readBits(headerBytes, 8, 0, 16);
			maxValue = CardReport.readBits(headerBytes, 10, 0, 16);
			maximumNegativeAmount = CardReport.readBits(headerBytes, 12, 0, 16);
			depositAmount = CardReport.readBits(headerBytes, 14, 0, 16);
			startDateAutoTopUp = CardReport.readBits(headerBytes, 16, 0, 16);
			rfu = CardReport.readBits(headerBytes, 18, 0, 8);
			depositMethodOfPayment = CardReport.readBits(headerBytes, 19, 0, 8);
			depositCurrencyCode = CardReport.readBits(headerBytes, 20, 0, 8);
			depositVatSalesTax = CardReport.readBits(headerBytes, 21, 0, 8);
		}catch(Exception e){e.printStackTrace();}
		if(entryCount>0)
		{
			for(int i=0;i<entryCount;i++)
			{
				// Record i is read from the body by its index, counting from 0.
				entries[i] = new FareEntry(bodyBytes, i);
			}
		}
	}
}
