package com.welvimex.dump;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.tech.IsoDep;

import com.welvimex.card.CardApplication;
import com.welvimex.card.CarnetEntry;
import com.welvimex.card.CarnetTicket;
import com.welvimex.card.CarnetTripPass;
import com.welvimex.card.FareEntry;
import com.welvimex.card.ItsoCard;
import com.welvimex.card.PurseFile;
import com.welvimex.card.SeasonFile;
import com.welvimex.card.TicketEntry;
import com.welvimex.card.TicketFile;
import com.welvimex.card.TicketHeader;
import com.welvimex.card.TicketRecord;
import com.welvimex.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Report generator and card helpers
 * 
 * Using recovered information from the card, generates a text report
 * for display on the screen
 */
public class CardReport {

	/**
	 * Line break for the reports. Some lines add an extra "\n" after it to leave a blank line.
	 */
	private static final String BR = "\r\n";

	/*
	 * Describe the Contents of the ITSO Card
	 * Takes a populated ItsoCard object
	 * Generates a text description of the Shell and Directory
	 */
	public static String describeShellCard(ItsoCard card) {
		
		StringBuilder str = new StringBuilder();
		TicketHeader shell = card.getHeader();		

		// Show information from Shell
		str.append("Shell Details " + BR);
		str.append("\tLength : " + Integer.toHexString(shell.length));
		if(shell.format == 1) {
			// The length counts four-byte units only for format revision 1, where 0x10 shows as 64
			// bytes. Other revisions print the raw value alone.
			str.append(" (" + shell.length * 4 + " bytes)" + BR);
			}
		else {
			str.append(BR);
			}
		str.append("\tBitmap : " + Integer.toHexString(shell.bitmap) + BR);
		str.append("\tCompact Shell : " + yesNo(shell.isCompactShell) + BR); 
		str.append("\tFull Shell : " + yesNo(shell.isFullShell) + BR); 
		str.append("\tMCRN Present : " + yesNo(shell.hasMcrn) + BR);
		str.append("\tFormat Rev : " + Integer.toHexString(shell.format));
		str.append(((shell.format == 1) ? " - Valid (1)" : "- Unknown - Should be 1") + BR);
		str.append("\tIIN : " + Integer.toHexString(shell.iin));
		// The IIN is compared with the fixed value 0x633597, and the line is flagged either way.
		str.append(((shell.iin == 0x633597) ? " - Valid (ITSO)" : " - Invalid - Should be 633597") + BR);
		// OID and ISSN are zero-padded to four and seven hex digits.
		str.append("\tOID : " + padLeft(Integer.toHexString(shell.oid), 4) + BR);
		str.append("\tISSN : " + padLeft(Integer.toHexString(shell.issn), 7) + BR);
		str.append("\tCHD : " + Integer.toHexString(shell.checkDigit) + " - Check Digit - Valid" + BR);
		str.append("\tFVC : " + Integer.toHexString(shell.fvc) + " - Format Version Code" + BR);
		str.append("\tKSC : " + Integer.toHexString(shell.ksc) + " - Key Strategy Code" + BR);
		str.append("\tKVC : " + Integer.toHexString(shell.kvc) + " - Key Version Code" + BR);
		str.append("\tRFU : " + Integer.toHexString(shell.rfu) + BR);
		str.append("\tEXP : " + daysSince1997ToDate(shell.expiryDate) + BR);
		str.append("\tB : " + shell.sectorSize + " - Size of memory Sector" + BR); 
		str.append("\tS : " + shell.sectorCount + " - Number of Sectors" + BR); 
		str.append("\tE : " + shell.maxDirectoryEntries + " - Max num of Dir Entries" + BR);
		// The MCRN line appears only when hasMcrn is set.
		str.append((shell.hasMcrn ? "\tMCRN : " + daysSince1997ToDate(shell.mcrn) + BR : ""));
		str.append("\tSCTL : " + shell.sectorChainTableSize + " - Size of Sector Chain Table" + BR);
		str.append("\tSECRC : " + Integer.toHexString(shell.crc) + BR);
		str.append("\tCalculatedCRC : " + Integer.toHexString(shell.calculatedCrc) + BR);
		
		// Show Directory records
		CardApplication directory = card.getApplication();
		str.append("Directory Details " + BR);
		str.append("\tITSO Directory (File 0) " + BR);
		str.append("Length : " + Integer.toHexString(directory.length) + BR);
		str.append("Bitmap : " + Integer.toHexString(directory.bitmap) + BR);
		str.append("Format Rev : " + Integer.toHexString(directory.version) + BR);
		// Directory entries 1 to 8 are listed. Index 0 of entries and entryDates is not read here.
		for (int x = 1; x < 9; x++) {
		    // Entry 8 is shown as the cyclic log when bits 1 and 2 of the bitmap read 01. Its
		    // normal entry fields are then skipped even if it is in use.
		    if (x == 8 && (directory.bitmap & 0x06) == 0x02) {
			str.append(BR + "E" + x + " : \t\t\t\t Cyclic Log" + BR);
			str.append("  Log: " + daysSince1997ToDate(directory.entryDates[x]) + BR);
			// When no sectors were read, the sector lengths are left out.
			if (card.getSectors() != null) {
			        str.append("File(1)\t Sector(14)\t" + daysSince1997ToDate(card.getSectors()[1].length) + BR);
			        }
			}
		    else if (directory.entries[x].inUse) {
			str.append(BR + "E" + x + " : " + daysSince1997ToDate(directory.entryDates[x]) + BR);
			str.append("\tEF :" + Integer.toHexString(directory.entries[x].fileId) + BR);
			str.append("\tOID :" + directory.entries[x].oid + BR);
			str.append("\tTYP :" + directory.entries[x].typ + BR);
			str.append("\tPTYP :" + directory.entries[x].ptyp + BR); 
			str.append("\tVGP :" + Integer.toHexString(directory.entries[x].vgp) + BR);
			str.append("\tIINL :" + Integer.toHexString(directory.entries[x].iinl) + BR);
			str.append("\tEXP :" + Integer.toHexString(directory.entries[x].expiryDate) + " - ");
                        str.append(daysSince1997ToDate(directory.entries[x].expiryDate) + BR);
			str.append("\tData Group:" + BR);
			if (card.getSectors() != null) {
			        // Entry x reads sector 15 - x, so entry 1 reads index 14 and entry 8 reads
			        // index 7. The sectors array therefore needs at least 15 elements.
			        str.append("File(" + (15 - x) + ") Sector(" + x + ")\t" + daysSince1997ToDate(card.getSectors()[15 - x].length) + BR);
			        }
			str.append(BR + "FileCount : \t\t" + directory.entries[x].sectorCount + BR);
			str.append(BR);
			}
			else { 
			    str.append(BR + "E" + x + " : Empty" + BR); 
			    }
			}
		// The sector chain table prints sectors 1 to 13, so sectorChain needs at least 14 elements.
		str.append("\nSCT\t1 2 3 4 5 6 7 8 9 a b c d" + BR);
		str.append("\t\t\t\t" + Integer.toHexString(directory.sectorChain[1]) + " " + Integer.toHexString(directory.sectorChain[2]) + " ");
		str.append(Integer.toHexString(directory.sectorChain[3]) + " " + Integer.toHexString(directory.sectorChain[4]) + " ");
		str.append(Integer.toHexString(directory.sectorChain[5]) + " " + Integer.toHexString(directory.sectorChain[6]) + " ");
		str.append(Integer.toHexString(directory.sectorChain[7]) + " " + Integer.toHexString(directory.sectorChain[8]) + " ");
		str.append(Integer.toHexString(directory.sectorChain[9]) + " " + Integer.toHexString(directory.sectorChain[10]) + " ");
		str.append(Integer.toHexString(directory.sectorChain[11]) + " " + Integer.toHexString(directory.sectorChain[12]) + " ");
		str.append(Integer.toHexString(directory.sectorChain[13]) + BR + "\n");
		str.append("Pad : " + Integer.toHexString(directory.pad) + BR);
		str.append("DIRS : " + Integer.toHexString(directory.dirs) + BR);
		str.append("KID : " + Integer.toHexString(directory.kid) + BR);
		str.append("INS : " + Integer.toHexString(directory.ins) + BR);
		// A missing ISAM ID prints "Unknown" instead of hex.
		str.append("ISAMID : " + (directory.isamId != null ? toHex(directory.isamId) : "Unknown") + BR);
		
		return str.toString();
	   }

		/*
		 * Describe a product stored on the card
		 * Takes a generic TicketRecord 
		 * Generates a text description of the product 
		 */
		public static String describeProduct(TicketRecord product) {
			        
			StringBuilder str = new StringBuilder();
			// Each call does one database read, keyed by the OID in decimal.
			String oid = lookupOidDescription(Integer.toString(product.oid));
			String exp = daysSince1997ToDate(product.expiry);
			String cpicc = getCpiccCode(product);
			
			str.append(product.name + BR + "\n");
			// The OID is printed in decimal, zero-padded to four digits, so 42 becomes "0042".
			str.append("\tOID = " + String.format("%04d", product.oid));
			str.append(" - " + oid + BR);
			str.append("\tType = " + product.ticketType + BR);
			str.append("\tPType = " + product.passengerType + BR);
			str.append("\tEXP = " + exp + BR);
			// An empty CPICC, from a kind without one, shows as "Any".
			str.append("\tCPICC = " + (cpicc.equals("") ? "Any" : cpicc) + BR);
			str.append("\tVGP = " + product.vgp + BR);
		        str.append("\tIINL = " + product.iinl + BR + "\n");
		        str.append("Data Group :" + BR);
		    	str.append("\tIPELength = " + product.headerLength + BR);
		    	str.append("\tIPEBitmap = " + product.headerFlags + BR);
		    	str.append("\tIPEFormatRev = " + product.headerVersion + BR + "\n");
		    	
		    	// For a TYP 2 stored value product
			if (product instanceof PurseFile) {
			    PurseFile purse = (PurseFile) product;

			    str.append("\tRemove Date = " + purse.removeDate + BR);
			    str.append("\tProduct Retailer = " + purse.productRetailer + BR);
			    str.append("\tType 2 Flags = " + purse.typ2Flags + BR);
			    str.append("\tPrint Ticket = " + yesNo(purse.printTicket) + BR); 
			    str.append("\tPrint Receipt = " + yesNo(purse.printReceipt) + BR);
			    str.append("\tThreshold = " + purse.threshold + BR);
			    str.append("\tTopUpAmount = " + purse.topUpAmount + BR);
			    str.append("\tMaxValue2 = " + purse.maxValue + BR);
			    str.append("\tMaximumNegativeAmount = " + purse.maximumNegativeAmount + BR);
			    str.append("\tDepositAmount = " + purse.depositAmount + BR);
			    str.append("\tStartDateAutoTopUp = " + daysSince1997ToDate(purse.startDateAutoTopUp) + BR);
			    str.append("\tRFU = " + purse.rfu + BR);
			    str.append("\tDepositMethodOfPayment = " + purse.depositMethodOfPayment + BR);
			    str.append("\tDepositCurrencyCode = " + purse.depositCurrencyCode + BR);
			    str.append("\tDepositVATSalesTax = " + purse.depositVatSalesTax + BR + "\n");
    
			    // The value group is printed only when body bytes were read.
			    if (purse.bodyBytes != null) {
				str.append("Value Group :" + BR);
				str.append("\tVGLength \t : " + purse.bodyLength + BR);
				str.append("\tVGBitmap \t : " + purse.bodyFlags + BR);
				str.append("\tVGFormatRev : " + purse.bodyVersion + BR);
				str.append("\tVRCount     : " + purse.entryCount + BR + "\n");
	    
				// entryCount must not exceed the length of entries, and each entry must be a
				// FareEntry, or the cast throws.
				for (int n = 0; n < purse.entryCount; ++n) {
				    FareEntry entry = (FareEntry) purse.entries[n];
    
				    str.append("\tVR " + n + " :" + BR);
				    str.append("\tTransactionType = " + entry.transactionType + BR);
				    str.append("\tTransactionSeqNum = " + entry.transactionSequenceNumber + BR);
				    str.append("\tDateTimeStamp = " + entry.dateTimeStamp + " - " + minutesSince1997ToDate(entry.dateTimeStamp) + BR);
				    str.append("\tISAMIDModifier = " + Integer.toHexString(entry.index) + BR);
				    str.append("\tActionSeqNum = " + entry.actionSequenceNumber + BR);
				    str.append("\tValue = " + entry.fareCents + BR);
				    str.append("\tValueCurrencyCode = " + entry.valueCurrencyCode + BR);
				    str.append("\tCumulativeFare = " + entry.cumulativeFare + BR);
				    str.append("\tTYP2ValueFlags = " + entry.typ2ValueFlags + BR);
				    str.append("\tAutoTopUp = " + yesNo(entry.autoTopUp) + BR);
				    str.append("\tIPEPriorityOverride = " + yesNo(entry.ipePriorityOverride) + BR);
				    str.append("\tAutoTopUpInternal = " + yesNo(entry.autoTopUpInternal) + BR + "\n");
				    }
				}
			    }
		    	
		    // For an entitlement product
		    else if (product instanceof TicketFile) {
			TicketFile ticket = (TicketFile) product;
		        
		    	str.append("\tRemoveDate = " + daysSince1997ToDate(ticket.removeDate) + BR);
		    	str.append("\tIDFlags = " + ticket.idFlags + BR);
		    	str.append("\tIDFlag_Personalised = " + yesNo(ticket.idFlagPersonalised) + BR); 
		    	str.append("\tIDFlag_Gender1 = " + ticket.idFlagGender1 + BR);
		    	str.append("\tIDFlag_Gender2 = " + ticket.idFlagGender2 + BR);
		    	str.append("\tIDFLAG_URI = " + yesNo(ticket.idFlagUri) + BR);
		    	str.append("\tIDFlag_CompanionAllowed = " + yesNo(ticket.idFlagCompanionAllowed) + BR);
			str.append("\tPrint Ticket = " + yesNo(ticket.printTicket) + BR);
			str.append("\tDeposit Refundable =  = " + yesNo(ticket.depositRefundable) + BR);
			str.append("\tShell Deposit Refundable = " + yesNo(ticket.shellDepositRefundable) + BR);
			str.append("\tRoundingFlagsEnable = " + ticket.roundingFlagsEnable + BR);
			str.append("\tRFU = " + ticket.rfu + BR);
		    	str.append("\tPassbackTime :" + ticket.passbackTime + BR);
		    	str.append("\tHolderID = " + ticket.holderId + BR);
		    	str.append("\tRoundingFlag = " + ticket.roundingFlag + BR);
		    	str.append("\tRoundingValueFlag = " + ticket.roundingValueFlag + BR);
		    	str.append("\tEntitlementExpiryDate = " + daysSince1997ToDate(ticket.entitlementExpiryDate) + BR);
		    	str.append("\tDepositMethodOfPayment = " + ticket.depositMethodOfPayment + BR);
		    	str.append("\tDepositVATSalesTax = " + ticket.depositVatSalesTax + BR);
		    	str.append("\tDepositCurrencyCode = " + ticket.depositCurrencyCode + BR);
		    	str.append("\tDepositAmount = " + ticket.depositAmount + BR);
			str.append("\tEntitlementCode = " + ticket.entitlementCode + BR);
		    	str.append("\tConcessionaryClass = " + ticket.concessionaryClass + BR + "\n");
		        }
		    	
		    // For an entitlement product with holder details
		    else if (product instanceof SeasonFile) {
			SeasonFile season = (SeasonFile) product;
		    
			str.append("\tRemoveDate = " + daysSince1997ToDate(season.removeDate) + BR);
			str.append("\tIDFlags = " + season.idFlags + BR);
			str.append("\tIDFlag_Personalised = " + yesNo(season.idFlagPersonalised )+ BR); 
			str.append("\tIDFlag_Gender1 = " + season.idFlagGender1 + BR);
			str.append("\tIDFlag_Gender2 = " + season.idFlagGender2 + BR);
			str.append("\tIDFLAG_URI = " + yesNo(season.idFlagUri) + BR);
			str.append("\tIDFlag_CompanionAllowed = " + yesNo(season.idFlagCompanionAllowed) + BR);
			str.append("\tPrint Ticket = " + yesNo(season.printTicket) + BR);
			str.append("\tDeposit Refundable =  = " + yesNo(season.depositRefundable) + BR);
			str.append("\tShell Deposit Refundable = " + yesNo(season.shellDepositRefundable) + BR);
			str.append("\tRoundingFlagsEnable = " + season.roundingFlagsEnable + BR);
			str.append("\tRFU = " + season.rfu + BR);
			str.append("\tPassbackTime = " + season.passbackTime + BR);
			str.append("\tDateOfBirth = " + daysSince1997ToDate(season.dateOfBirth) + BR);
			str.append("\tLanguage = " + season.language + BR);
			str.append("\tHolderID = " + season.holderId + BR);
			str.append("\tRoundingFlag= " + season.roundingFlag + BR);
			str.append("\tRoundingValueFlag = " + season.roundingValueFlag + BR);
			str.append("\tEntitlementExpiryDate = " + daysSince1997ToDate(season.entitlementExpiryDate) + BR);
			str.append("\tDepositMethodOfPayment = " + season.depositMethodOfPayment + BR);
			str.append("\tDepositVATSalesTax = " + season.depositVatSalesTax + BR);
			str.append("\tShellDepositMethodOfPayment = " + season.shellDepositMethodOfPayment + BR);
			str.append("\tShellDepositVATSalesTax = " + season.shellDepositVatSalesTax + BR);
			str.append("\tDepositCurrencyCode = " + season.depositCurrencyCode + BR);
			str.append("\tShellDepositCurrencyCode = " + season.shellDepositCurrencyCode + BR);
			str.append("\tDepositAmount = " + season.depositAmount + BR);
			str.append("\tShellDeposit = " + season.shellDeposit + BR);
			str.append("\tEntitlementCode = " + season.entitlementCode + BR);
			str.append("\tConcessionaryClass = " + season.concessionaryClass + BR + "\n");
		       }
		    	
		    // For a TYP 22 product
		    else if (product instanceof CarnetTicket) {
                	CarnetTicket carnet = (CarnetTicket) product;
                	
                	str.append("\tRemoveDate : " + carnet.region + BR);
                	str.append("\tProductRetailer : " + carnet.validFrom + BR);
                	str.append("\tTYP22Flags : " + carnet.flags + BR);
                	str.append("\tTYP22Flag_Transferable = " + (carnet.isTransferable ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_PrintTicket = " + (carnet.isRefundable ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_PrintReceipt = " + (carnet.printReceipt ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_OffPeakOnly = " + (carnet.isAnnual ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidAMWeekdays = " + (carnet.isStudent ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidPMWeekdays = " + (carnet.isSenior ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidAMSaturdays = " + (carnet.isDisabled ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidPMSaturdays = " + (carnet.isGroup ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidAMSundays = " + (carnet.isWeekend ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidPMSundays = " + (carnet.isNightly ? "true" : "false") + BR);
                	str.append("\tTYP22Flag_ValidPublicHoliday = " + (carnet.isPersonal ? "true" : "false") + BR);
                	str.append("\tPassbackTime = " + carnet.productType + BR);
                	str.append("\tIssueDate = " + carnet.expiryDays + " - " + daysSince1997ToDate(carnet.expiryDays) + BR);
                	str.append("\tExpiryTime = " + carnet.tripCount + BR);
                	str.append("\tAutoRenewQuantity1 = " + carnet.travelClass + BR);
                	str.append("\tClass = " + carnet.versionBits + BR);
                	str.append("\tValidityCode = " + carnet.tariffGroup + BR);
                	str.append("\tValidityStartDTS = " + carnet.balance + " - " + minutesSince1997ToDate(carnet.balance) + BR);
                	str.append("\tPromotionCode = " + carnet.stationCode + BR);
                	str.append("\tValidOnDayCode =" + carnet.lineCode + BR);
                	str.append("\tPartySizeAdult = " + carnet.dayCode + BR);
                	str.append("\tPartySizeChild = " + carnet.hourCode + BR);
                	str.append("\tPartySizeConcession = " + carnet.minuteCode + BR);
                	str.append("\tAmountPaidCurrencyCode = " + carnet.zoneCode + BR);
                	str.append("\tAmountPaid = " + carnet.fareAmount + BR);
                	str.append("\tAmountPaidMethodOfPayment = " + carnet.agency + BR);
                	str.append("\tAmountPaidVATSalesTax = " + carnet.routeCode + BR);
                		
                	// Header versions 1 and 2 carry different optional fields. Any other version
                	// prints none of them.
                	if (carnet.headerVersion == 1) {
                	    str.append("\tCPICC = " + (carnet.hasCpicc ? carnet.cpicc : "Not Present") + BR);
                	    str.append("\tValidAtOrFrom = " + (carnet.hasFirstBlock ? daysSince1997ToDate(carnet.firstBlock) : "Not Present") + BR);
                	    str.append("\tValidTo = " + (carnet.hasSecondBlock ? daysSince1997ToDate(carnet.secondBlock) : "Not Present") + BR);
                	    str.append("\tPassDuration = " + (carnet.hasCounter ? carnet.counter : "Not Present") + BR);
                	    str.append("\tIIN = " + (carnet.hasIin ? carnet.iin : "Not Present") + BR);
                	    }		
                	if (carnet.headerVersion == 2) {
                	    str.append("\tCPICC = " + (carnet.hasCpicc ? carnet.cpicc : "Not Present") + BR);
                	    str.append("\tPassDuration = " + (carnet.hasCounter ? carnet.counter : "Not Present") + BR);
                	    str.append("\tRouteCode = " + (carnet.hasFixedBlock ? daysSince1997ToDate(carnet.fixedBlock) : "Not Present") + BR);
                	    str.append("\tRouteCode = " + (carnet.hasFixedBlock ? daysSince1997ToDate(carnet.fixedBlock) : "Not Present") + BR);
                	    str.append("\tValidAtOrFrom = " + (carnet.hasFirstBlock ? daysSince1997ToDate(carnet.firstBlock) : "Not Present") + BR);
                	    str.append("\tValidTo = " + (carnet.hasSecondBlock ? daysSince1997ToDate(carnet.secondBlock) : "Not Present") + BR);
                	    str.append("\tIIN = " + (carnet.hasIin ? carnet.iin : "Not Present") + BR);
                	    }
                		
                	if (carnet.bodyBytes != null) {
                	    str.append("Value Group :" + BR);
                	    str.append("\tVGLength \t : " + carnet.bodyLength + BR);
                	    str.append("\tVGBitmap \t : " + carnet.bodyFlags + BR);
                	    str.append("\tVGFormatRev : " + carnet.bodyVersion + BR);
                	    str.append("\tVRCount     : " + carnet.entryCount + BR + "\n");

                	    // Each entry here must be a TicketEntry, and entryCount must not exceed
                	    // the length of entries.
                	    for (int n = 0; n < carnet.entryCount; ++n) {
                		TicketEntry entry = (TicketEntry) carnet.entries[n];
                			    
                		str.append("\tVR" + n + ":" + BR);
                		str.append("\tTransactionType = " + entry.transactionType + BR);
                		str.append("\tTransactionSequenceNumber = " + entry.transactionSequenceNumber + BR);
                		str.append("\tDateTimeStamp = " + entry.dateTimeStamp + " - " + minutesSince1997ToDate(entry.dateTimeStamp) + BR);
                		str.append("\tISAMIDModifier = " + Integer.toHexString(entry.index) + BR);
                		str.append("\tActionSequenceNumber = " + entry.actionSequenceNumber + BR);
                		str.append("\tNumberRemainingPasses = " + entry.remainingTickets + BR);
                		str.append("\tExpiryDateSP = " + entry.expiryDateSp + " - " + daysSince1997ToDate(entry.expiryDateSp) + BR);
                		str.append("\tExpiryDateCurrent = " + entry.expiryDateCurrent + " - " + daysSince1997ToDate(entry.expiryDateCurrent) + BR);
                		str.append("\tTYP22ValueFlags = " + entry.typ22ValueFlags + BR);
                		str.append("\tAutoRenew = " + (entry.autoRenew ? "Enabled" : "Disabled") + BR);
                		str.append("\tStoredPassesMode = " + (entry.storedPassesMode ? "Yes" : "No") + BR);
                		}
                	    }
        		}
        
		    // For a TYP 23 product
		    else if (product instanceof CarnetTripPass) {
        		CarnetTripPass trip = (CarnetTripPass) product;
        		
        		str.append("\tRemoveDate = " + daysSince1997ToDate(trip.region) + BR);
        		str.append("\tProductRetailer = " + trip.validFrom + BR);
        		str.append("\tTYP23Flags = " + trip.category + BR);
        		str.append("\tPrint Ticket = " + yesNo(trip.isPeak) + BR); 
        		str.append("\tPrint Receipt = " + yesNo(trip.isReturned) + BR);
        		str.append("\tUsedChecked = " + yesNo(trip.isLocked) + BR);
        		str.append("\tPassbackTime = " + trip.productType + BR);
        		str.append("\tIssueDate = " + trip.zone + " - " + daysSince1997ToDate(trip.zone) + BR);
        		str.append("\tValidityCode = " + trip.tariffCode + BR);
        		str.append("\tExpiryTime = " + trip.ticketNumber + BR);
        		str.append("\tClass = " + trip.channel + BR);
        		str.append("\tPartySizeAdult = " + trip.issuer + BR);
        		str.append("\tPartySizeChild = " + trip.route + BR);
        		str.append("\tPartySizeConcession = " + trip.stop + BR);
        		str.append("\tAmountPaidCurrencyCode = " + trip.priceGroup + BR);
        		str.append("\tAmountPaid = " + trip.balanceCents + BR);
        		str.append("\tAmountPaidMethodOfPayment = " + trip.usageCount + BR);
        		str.append("\tAmountPaidVATSalesTax = " + trip.validDays + BR);
        		str.append("\tPhotocardNumber = " + trip.shortBlock + BR);
        		str.append("\tPromotionCode = " + trip.dayMask + BR);
        		str.append("\tCPICC = " + trip.cpicc + BR + "\n");
        		
        		// The optional block below is printed only for header version 1.
        		if (trip.headerVersion == 1) {
        		    if (trip.hasExtended) {
        			str.append("\tTYP23Mode = " + trip.extFlags + BR + "\n");
        			str.append("\tTYP23Mode_StoredSingleUse = " + (trip.isPromo ? "true" : "false \r\n"));
        			str.append("\tTYP23Mode_StoredJourneys = " + (trip.isSeasonal ? "true" : "false \r\n"));
        			str.append("\tTYP23Mode_SimpleTicket = " + (trip.isSimpleTicket ? "true" : "false \r\n"));
        			str.append("\tMaxTransfers : " + trip.extCode + BR);
        			str.append("\tTimeLimit : " + trip.extLimit + BR);
        			str.append("\tValueOfRideJourney : " + trip.extValue + BR);
        			str.append("\tValueOfRideJourneyCC : " + trip.extPoints + BR);
        			}
        		    else {
        			str.append("\tTYP23Mode = " + trip.extFlags + BR + "\n");
        			str.append("\tMaxTransfers : Not Present" + BR);
        			str.append("\tTimeLimit : Not Present" + BR);
        			str.append("\tValueOfRideJourney : Not Present" + BR);
        			str.append("\tValueOfRideJourneyCC : Not Present" + BR);
        			}
        					
        		    // Printed for every version 1 header, whatever the flags say.
        		    str.append("\tRouteCode : Not Present on IFR1" + BR);
        					
        		    if (trip.hasFirstBlock) {
        			str.append("\tOrigin1 :" + daysSince1997ToDate(trip.firstBlock) + BR);
        			}
        		    else {
        			str.append("\tOrigin1 : Not Present" + BR);
        			}
        					
                	    if (trip.hasSecondBlock) {
                		str.append("\tDestination1 :" + daysSince1997ToDate(trip.secondBlock) + BR);
                		}
                	    else {
                		str.append("\tDestination1 : Not Present" + BR);
                		}
                				
                	    if (trip.hasThirdBlock) {
                		str.append("\tIIN : " + trip.thirdBlock + BR);
                		}
                	    else {
                		str.append("\tIIN : Not Present" + BR);
                		}
        		    }

        		if (trip.bodyBytes != null) {
        		    str.append("Value Group :" + BR);
        		    str.append("\tVGLength \t : " + trip.bodyLength + BR);
        		    str.append("\tVGBitmap \t : " + trip.bodyFlags + BR);
        		    str.append("\tVGFormatRev : " + trip.bodyVersion + BR);
        		    str.append("\tVRCount     : " + trip.entryCount + BR + "\n");
        				    
                	    // Each entry here must be a CarnetEntry, and entryCount must not exceed
                	    // the length of entries.
                	    for (int n = 0 ; n < trip.entryCount ; ++n) {
                		CarnetEntry entry = (CarnetEntry) trip.entries[n];
                			    
                		str.append("\tVR " + n + " : " + BR);
                		str.append("\tTransactionType = " + entry.transactionType + BR);
                		str.append("\tTransactionSeqNum = " + entry.transactionSequenceNumber + BR);
                		str.append("\tDateTimeStamp = " + entry.dateTimeStamp + " - " + minutesSince1997ToDate(entry.dateTimeStamp) + BR);
                		str.append("\tISAMIDModifier = " + Integer.toHexString(entry.index) + BR);
                		str.append("\tActionSeqNum = " + entry.actionSequenceNumber + BR);
                		str.append("\tCountRemainingRidesJourneys = " + entry.remainingTickets + BR);
                		str.append("\tCountTransfers = " + entry.transferCount + BR);
                		str.append("\tTYP23ValueFlags = " + entry.typ23ValueFlags + BR);
                		str.append("\tAutoRenew = " + yesNo(entry.autoRenew) + BR);
                		str.append("\tUsedChecked = " + yesNo(entry.usedChecked) + BR + "\n");
                		}
			    }
			}
		    // Common to every product kind: status values 1 to 3 are named, and anything else shows
		    // as "Unknown".
		    str.append("\tStatus = " + product.status);

			if (product.status == 0x01) {
				str.append(" - Virgin" + BR);
				} 
			else if (product.status == 0x02) {
				str.append(" - Blocked" + BR);
				} 
			else if (product.status == 0x03) {
				str.append(" - Active" + BR);
				} 
			else {
				str.append(" - Unknown" + BR);
				}

			return str.toString();
			}
		
	/**
	 * Convert a boolean value to a String
	 * @param flag The input value
	 * @return "Yes" for true, "No" for false 
	 */
	public static String yesNo(boolean flag) {
		return flag ? "Yes" : "No";
		}

	/**
	 * Add zeros to left of a String
	 * Returns the last 'c' characters from the String appended after "0000000000"
	 * @param s The input String to be padded
	 * @param c The number of characters in the output
	 * @return A String containing the last 'c' characters of the original String, preceded by zeros 
	 */
	public static String padLeft(String s, int c) {
		// Ten zeros are prepended, so c may be at most the input length plus ten, or substring
		// throws. Input longer than c is cut from the left: padLeft("1a", 4) is "001a" and
		// padLeft("12345", 3) is "345".
		s = "0000000000" + s;
		return s.substring(s.length() - c);
		}

	/**
	 * Convert a byte[] into hex
	 * Converts the byte[] in to a text string containing the hex values
	 * of the data. For example, will convert "11111111" to "ff".
	 * @param buffer The bytes to be converted
	 * @return The hex string value of the passed in bytes
	 */
	public static String toHex(byte[] buffer) {
		// An empty array gives an empty string.
		String str = "";
		for (int i = 0; i < buffer.length; ++i) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so every
			// byte gives exactly two digits: 0x0a becomes "10a", then "0a". The mask stops
			// negative bytes from sign-extending.
			str += Integer.toString((buffer[i] & 0xff) + 0x100, 16).substring(1);
			}
		return str;
		}

	
	/**
	 * Generate an ITSO 'command'
	 * @param commandCode The instruction code of the command
	 * @param commandBody The command body bytes, may be null
	 * @return The final command as a byte array
	 * @throws IOException
	 */
	public static byte[] buildCommandApdu(byte commandCode, byte[] commandBody) throws IOException {
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Header bytes in order: class 0x90, the instruction, then P1 and P2, both zero.
		stream.write(0x90);
		stream.write(commandCode);
		stream.write(0x00);
		stream.write(0x00);
	
		if (commandBody != null) {
			// Lc is a single byte holding the low eight bits of the body length. With no body,
			// both Lc and the body are left out.
			stream.write((byte) commandBody.length);
			stream.write(commandBody);
			}
	
		// A trailing Le of zero asks the card for as many response bytes as it will send.
		stream.write(0x00);
		return stream.toByteArray();
		}

	/**
	 * Send an ITSO command to the card
	 * Wrapper method for sendCommandWithData()
	 * @param tag The IsoDep connection to the card
	 * @param code The instruction code of the command
	 * @return The data bytes returned from the card
	 */
	public static byte[] sendCommand(IsoDep tag, byte code) {
		return sendCommandWithData(tag, code, null);
		}

	/**
	 * Send an ITSO command to the card
	 * Generates an ITSO command and then sends it to the card over the air,
	 * requesting further frames while the card reports more data
	 * @param tag The IsoDep connection to the card
	 * @param commandCode The instruction code of the command
	 * @param commandBody The data to the sent to the card
	 * @return The data bytes returned from the card
	 */
	public static byte[] sendCommandWithData(IsoDep tag, byte commandCode, byte[] commandBody) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] response = null;
	
		try	{
			// The command is wrapped as an ISO 7816-4 APDU. The card answers with any data
			// followed by a two-byte status word, read here as the last two bytes of each
			// response.
			response = tag.transceive(buildCommandApdu(commandCode, commandBody));
	
			// Only frames whose first status byte is 0x91 add data to the result, and the two
			// status bytes themselves are never copied.
			while (response[response.length - 2] == (byte) 0x91) {
	
				stream.write(response, 0, response.length - 2);
				// The second status byte picks the next step: 0x00 ends the exchange, 0xAF asks
				// for the next frame, and any other value aborts.
				byte code = response[response.length - 1];
	
				if (code == 0x00) {
					break;
					} 
				else if (code == (byte) 0xAF)	{
					// A follow-up is a bare 0xAF command with no body. Its response goes round the
					// loop again, so a long reply is built from several frames in order.
					response = tag.transceive(buildCommandApdu((byte) 0xAF, null));
					} 
				else if (code == (byte) 0x9D) {
					throw new Exception("Permission denied");
					} 
				else {
					throw new Exception("Unknown status code: "	+ Integer.toHexString(0xff & code));
					}
				}

			// Reached when a response, first or follow-up, does not carry 0x91 as its first status
			// byte. Data from earlier frames is lost along with the exception.
			if (response[response.length - 2] != (byte) 0x91) {
				throw new Exception("Invalid response");
			    	}
			} 
		catch (Throwable t) {
			// Any failure, including an IOException from transceive, reaches the caller unwrapped
			// and undeclared. The throw keyword only tells the compiler that this path never
			// completes normally.
			throw sneakyThrow(t);
			}
	
		return stream.toByteArray();
		}

	/**
	 * Extract a portion of a byte[]
	 * Extracts bytes from a byte[] and returns in a new byte[]
	 * @param data The data to extract the bytes from
	 * @param startPos The start position of the extract
	 * @param length The number of bytes to extract
	 * @return The bytes extracted
	 */
	public static byte[] copyRange(byte[] data, int startPos, int length) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// A range that runs past the end with an in-range length is rejected by the stream write
		// with IndexOutOfBoundsException.
		if (data.length < length) {
			throw new IllegalArgumentException();
			}

		stream.write(data, startPos, length);
		return stream.toByteArray();
		}
	
	/**
	 * Compute a CRC-16 (initial value 0xffff, inverted result)
	 * @param data Input buffer
	 * @param crc Index of the last byte to include
	 * @return The inverted CRC with its two bytes swapped
	 */
	public static char computeCrc16(byte[] data, int crc) {
		// CRC-16 over the reflected CCITT polynomial, worked a byte at a time without a table,
		// with the register starting at 0xffff. The second argument is inclusive, so pass length -
		// 1 to cover a whole buffer.
		int value = 0xffff;
		for (int i = 0; i <= crc; ++i) 
			{
			byte x = (byte) ((data[i] & 0xff) ^ (value & 0xFF));
			// The cast keeps only the low eight bits of x ^ (x << 4). The shifts below rely on x
			// being a single byte.
			x = (byte) (((x & 0xFF) << 4) ^ (x & 0xFF));
			value = ((value & 0xffff) >> 8) ^
				((x & 0xFF) << 8) ^
				((x & 0xFF) << 3) ^
				((x & 0xFF) >> 4);
			}
		// ~ on an int also sets the upper sixteen bits, but only the low sixteen are used below.
		int result = ~(value & 0xffff);
		// The two bytes are swapped: an inverted value of 0x1234 is returned as 0x3412.
		return (char) (((result >> 8) & 0xFF) + ((result & 0xFF) << 8));
		}
	
    /**
     * Read variable length bits
     * @param buffer The data to read from
     * @param byteOffset The byte to start reading at
     * @param bitOffset The bit within that byte to start reading at
     * @param bits The number of bits to read, from 1 to 32
     * @return The bits read, as an integer
     */
    public static int readBits(byte[] buffer, int byteOffset, int bitOffset, int bits) {
	
	// Bits are read most significant first, so a field may start mid-byte and span several bytes.
	// A 32-bit read can come back negative because its top bit lands in the sign bit. Reading past
	// the end of the buffer throws ArrayIndexOutOfBoundsException.
	if (bits < 1 || bits > 32) throw new IllegalArgumentException();
	
	int value = 0;
	if (bitOffset > 0) {
	    // First take what is left of the partly used byte, but no more than the bits asked for.
	    // Example: bitOffset 2 and bits 3 give bc 3, shift 3 and mask 0x38.
	    int bc = 8 - bitOffset;
	    if (bits < bc) bc = bits ;
	    int shift = 8 - bitOffset - bc;
	    value = (buffer[byteOffset] & (0xff >> (8 - bc) << shift)) >> shift;
	    bits -= bc;
	    bitOffset += bc;
	    // Using up the rest of the byte moves on to the next byte at bit 0.
	    if (bitOffset == 8) {
		bitOffset = 0;
		byteOffset += 1;
	        }
	    }
	
	if (bits > 0) {
	    // Whole bytes are appended eight bits at a time.
	    while (bits >= 8) {
		value = (value << 8) | (buffer[byteOffset] & 0xff);
		byteOffset += 1;
		bits -= 8;
	        }
	    if (bits > 0) {
		// Any remainder comes from the top of the next byte. Example: buffer {0xAB, 0xCD},
		// byteOffset 0, bitOffset 4 and bits 8 take 0xB above and 0xC here, giving 0xBC.
		int shift = (8 - bits);
		value = (value << bits) | ((buffer[byteOffset] & (0xff >> shift << shift)) >> shift);
		bitOffset += bits;
	        }
	    }

	return value;
	}

	
	/**
	 * Convert a date value to human-friendly text
	 * 
	 * @param value Number of days since 1 January 1997
	 * @return The date, or "Never" for 0
	 */
	public static String daysSince1997ToDate(int value) {
		
		// Zero means no date. Negative values count back before 1997.
		if (value == 0) return "Never";
		
		// The calendar keeps the current time of day and the default time zone. Only the date
		// fields are printed.
		Calendar cal = Calendar.getInstance();
		cal.set(1997, Calendar.JANUARY, 1);		
		cal.add(Calendar.DATE, value);
		
		// Month names come from the UK locale, so a value of 1 gives "2 Jan 1997".
		return cal.get(Calendar.DAY_OF_MONTH) + " " + 
		       cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.UK) + " " + 
		       cal.get(Calendar.YEAR);
		}
	
	
	/**
	 * Convert a date value held in bytes to human-friendly text
	 * 
	 * @param value Bytes whose last two hold the number of days since 1 January 1997
	 * @return The date, or "Never" for 0
	 */
	public static String daysSince1997ToDate(byte[] value) {
		return daysSince1997ToDate(readBits(value, value.length - 2, 0, 16));
		}
	
	
	/**
	 * Convert a date/time value to human-friendly text
	 * 
	 * @param value Number of minutes since 1 January 1997
	 * @return The date and time as dd/MM/yyyy HH:mm
	 */
	public static String minutesSince1997ToDate(int value) {
	    	
		// Date's deprecated constructor counts years from 1900 and months from 0, so this is
		// midnight on 1 January 1997, local time.
		Date d = new Date(97, 0, 1, 0, 0, 0);
		// Date is lenient, so minutes past 59 roll into hours and days: 1440 gives 02/01/1997
		// 00:00. Unlike the day form, zero prints the base date itself rather than "Never".
		d.setMinutes(value);
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(d);
		}
	
	
	/**
	 * Lookup up the description of an OID
	 * @param oid The OID value to lookup
	 * @return The description of the OID, if found, "Unknown TCA" otherwise
	 */
	public static String lookupOidDescription(String oid) {
		
    	DatabaseHelper db = DatabaseHelper.getInstance(null);			
		SQLiteDatabase mydb = db.getReadableDatabase();
						
		// The value is bound as a query argument, so it is matched as the exact text passed in.
		// Only the first matching row is used.
		Cursor cursor = mydb.query("OID", 
			          				new String[] {"Description"},
			          				"OID=?", 
			          				new String[] {oid},
			          				null,
			          				null,
			          				null);
		
		// No matching row gives the fallback text.
		String description = cursor.moveToFirst() ? cursor.getString(0) : "Unknown TCA";
		cursor.close();
		return description;
		}

	
	/**
	 * Lookup up the description of an TYP
	 * @param type The TYP value to lookup
	 * @return The description of the TYP, if found, "Unknown Type" otherwise
	 */
	public static String lookupTypeDescription(String type) {
			
    	DatabaseHelper db = DatabaseHelper.getInstance(null);			
		SQLiteDatabase mydb = db.getReadableDatabase();
						
		Cursor cursor = mydb.query("TYP", 
			          				new String[] {"Description"},
			          				"TYP=?", 
			          				new String[] {type},
			          				null,
			          				null,
			          				null);
		
		String description = cursor.moveToFirst() ? cursor.getString(0) : "Unknown Type";
		cursor.close();
		return description;
		}

	
	/**
	 * Lookup up the description of an PTYP
	 * @param ptyp The PTYP value to lookup
	 * @return The description of the PTYP, if found, "Unknown PTyp" otherwise
	 */
	public static String lookupPtypDescription(String ptyp) {
	
    	DatabaseHelper db = DatabaseHelper.getInstance(null);			
		SQLiteDatabase mydb = db.getReadableDatabase();
						
		Cursor cursor = mydb.query("PTYP", 
			          				new String[] {"Description"},
			          				"PTYP=?", 
			          				new String[] {ptyp},
			          				null,
			          				null,
			          				null);
			
				String description = cursor.moveToFirst() ? cursor.getString(0) : "Unknown PTyp";
				cursor.close();
				return description;
				}

	
	/**
	 * Lookup a product record for the given OID/TYP/PTyp
	 * Looks up an OID using the given TYP, PTyp and CPICC values
	 * Uses the CPICC of 0 if there is no match on the original CPICC value
	 * @param record The TicketRecord containing the OID/TYP/PTyp to search for
	 * @return Product description, type and display value, or a single empty String if not found
	 */
	public static String[] lookupProductRecord(TicketRecord record) {
				
    	DatabaseHelper db = DatabaseHelper.getInstance(null);			
		SQLiteDatabase mydb = db.getReadableDatabase();
			
		String[] result;
		String cpicc = getCpiccCode(record);
		
		try {
			// An empty CPICC, as for kinds without one, is searched as "0".
			if (cpicc.equals("")) cpicc = "0";
			
			// Look for a Product using the original CPICC
			Cursor cursor = mydb.query("Products", 
					        	new String[] {"Description", "Type", "Display"},
					        	"OID=? AND TYP=? AND PTYP=? AND CPICC=?",
					        	new String[] {Integer.toString(record.oid),
					        		      Integer.toString(record.ticketType),
					        		      Integer.toString(record.passengerType),
					        		      cpicc },
					        	null,
					        	null,
					        	null);
		    
            // Use a CPICC of 0 if the original CPICC could not be found
			if (cursor.moveToFirst()) {
				// Display is read as an integer and returned as text, so a hit is always
				// description, type and display, in that order.
				result = new String[] { cursor.getString(0), cursor.getString(1), String.valueOf(cursor.getInt(2)) };
            	} 
			else {
				// With CPICC already 0 there is nothing to fall back to, so no second query is
				// made.
				if(cpicc.equals("0")) {
					result = new String[] {""};
					}
				else {
					cursor.close();
					cursor = mydb.query("Products",
							new String[] {"Description","Type","Display"},
							"OID=? AND TYP=? AND PTYP=? AND CPICC=?",
							new String[] {Integer.toString(record.oid),
								      Integer.toString(record.ticketType),
								      Integer.toString(record.passengerType),
								      "0"},
							null,
							null,
							null);
					result = cursor.moveToFirst() ? new String[] { cursor.getString(0), cursor.getString(1), String.valueOf(cursor.getInt(2)) } : new String[] {""};
					}
				}
			cursor.close();
			} 
		catch(Exception ex)	{
			// Any database failure gives the same single empty string as no match, so callers
			// cannot tell the two apart.
			result = new String[] {""};
			}
	
	   return result;
	   }

	
	/**
	 * Gets the Complementary Product Issuer Code from a product record
	 * @param record The TicketRecord to get the CPICC from
	 * @return The CPICC as a String, or an empty String for product kinds without one
	 */
	public static String getCpiccCode(TicketRecord record) {	
		
		// Each product kind keeps its CPICC in a different field. A PurseFile, or any kind not
		// listed, gets the empty string.
		String cpicc = "";
		if (record instanceof TicketFile) 
			cpicc = Integer.toString(((TicketFile)record).cpicc);
		else if (record instanceof SeasonFile) 
			cpicc = Integer.toString(((SeasonFile)record).cpicc);
		else if (record instanceof CarnetTripPass) 
			cpicc = Integer.toString(((CarnetTripPass)record).cpicc);
		else if (record instanceof CarnetTicket)
			cpicc = Integer.toString(((CarnetTicket)record).cpicc);
		return cpicc;
		}

	// Rethrows any Throwable without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
		}

	}
