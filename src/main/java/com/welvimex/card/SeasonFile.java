/*
 * Reads the holder and deposit fields of a season product from its header bytes at fixed offsets,
 * after TicketRecord has set up the product. The layout matches TicketFile's up to byte 6, then
 * adds a 16-bit date of birth and a language byte, so the holder ID moves from byte 7 to byte 10
 * and the later fields shift. It also carries a second, shell deposit with its own payment, tax
 * and currency fields. All reads share one try, so a header too short leaves the failing field and
 * those after it at zero.
 */
package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * TYP 16 entitlement product with holder details.
 */
public class SeasonFile extends TicketRecord
{
	public int removeDate;
	public int idFlags;
	public boolean idFlagPersonalised, idFlagGender1, idFlagGender2, idFlagUri,
		idFlagCompanionAllowed, printTicket, depositRefundable, shellDepositRefundable, roundingFlag,
		roundingValueFlag;
	public int roundingFlagsEnable;
	public int rfu;
	public int passbackTime;
	public int dateOfBirth;
	public int language;
	public int holderId;
	public int entitlementExpiryDate;
	public int depositMethodOfPayment;
	public int depositVatSalesTax;
	public int shellDepositMethodOfPayment;
	public int shellDepositVatSalesTax;
	public int depositCurrencyCode;
	public int shellDepositCurrencyCode;
	public int depositAmount;
	public int shellDeposit;
	public int entitlementCode;
	public int concessionaryClass;
	public int cpicc;
	public SeasonFile(FileNode node, Sector[] sectors)
	{
		super(node, sectors);
		try{
			removeDate = CardReport.readBits(headerBytes, 2, 0, 16);
			idFlags = CardReport.readBits(headerBytes, 4, 0, 8);
			// For example idFlags 0x21 sets idFlagPersonalised and printTicket and leaves the
			// other six flags false.
			idFlagPersonalised = (idFlags & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			idFlagGender1 = (idFlags & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			idFlagGender2 = (idFlags & 0x04)!=0; // true if bit 2 (mask & 4) is 1
			idFlagUri = (idFlags & 0x08)!=0; // true if bit 3 (mask & 8) is 1
			idFlagCompanionAllowed = (idFlags & 0x10)!=0; // true if bit 4 (mask & 16) is 1
			printTicket = (idFlags & 0x20)!=0; // true if bit 5 (mask & 32) is 1
			depositRefundable = (idFlags & 0x40)!=0; // true if bit 6 (mask & 64) is 1
			shellDepositRefundable = (idFlags & 0x80)!=0; // true if bit 7 (mask & 128) is 1
			// Byte 5 holds two 4-bit fields, taken by readBits at bit offsets 0 and 4.
			roundingFlagsEnable = CardReport.readBits(headerBytes, 5, 0, 4);
			rfu = CardReport.readBits(headerBytes, 5, 4, 4);
			passbackTime = CardReport.readBits(headerBytes, 6, 0, 8);
			dateOfBirth = CardReport.readBits(headerBytes, 7, 0, 16);
			language = CardReport.readBits(headerBytes, 9, 0, 8);
			holderId = CardReport.readBits(headerBytes, 10, 0, 24);
			// Byte 13 is masked directly rather than through readBits; its two low bits are the
			// rounding flags, where TicketFile keeps them as two whole bytes.
			roundingFlag = (headerBytes[13] & 0x01)!=0; // true if bit 0 (mask & 1) is 1
			roundingValueFlag = (headerBytes[13] & 0x02)!=0; // true if bit 1 (mask & 2) is 1
			entitlementExpiryDate = CardReport.readBits(headerBytes, 14, 0, 16);
			depositMethodOfPayment = CardReport.readBits(headerBytes, 16, 0, 8);
			depositVatSalesTax = CardReport.readBits(headerBytes, 17, 0, 8);
			shellDepositMethodOfPayment = CardReport.readBits(headerBytes, 18, 0, 8);
			shellDepositVatSalesTax = CardReport.readBits(headerBytes, 19, 0, 8);
			// Both currency codes are 16 bits wide here, at bytes 20 and 22.
			depositCurrencyCode = CardReport.readBits(headerBytes, 20, 0, 16);
			shellDepositCurrencyCode = CardReport.readBits(headerBytes, 22, 0, 16);
			depositAmount = CardReport.readBits(headerBytes, 24, 0, 16);
			shellDeposit = CardReport.readBits(headerBytes, 26, 0, 16);
			entitlementCode = CardReport.readBits(headerBytes, 28, 0, 8);
			concessionaryClass = CardReport.readBits(headerBytes, 29, 0, 8);
			cpicc = CardReport.readBits(headerBytes, 30, 0, 16);
		}catch(Exception e){e.printStackTrace();}
	}
}
