package com.drararo.export;

import android.location.Location;
import android.util.Base64;
import android.util.Xml;

import com.welvimex.card.ItsoCard;
import com.welvimex.card.Sector;
import com.welvimex.card.TicketRecord;
import com.welvimex.dump.CardReport;
import com.drararo.recording.RecordingManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Convenience class for generating exports of the card scan data in
 * different formats.
 */
public final class CardScanExporter {

	/**
	 * Generates XML data for the scanned card.
	 * 
	 * @param scan
	 *            The current scan session.
	 * 
	 * @return An XML representation of the {@link ItsoCard scanned smart card}
	 */
	public static String toXml(RecordingManager scan) {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		// Read once so both coordinates come from the same fix; when none is known both tags hold
		// "No Data".
		Location location = scan.getLocation().getLastLocation();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			// Scan info
			serializer.startTag("", "CARD_SCAN");
			serializer.startTag("", "SCAN_DATETIME");
			serializer.text(scan.getTimestamp());
			serializer.endTag("", "SCAN_DATETIME");
			serializer.startTag("", "SCAN_LAT");
			serializer.text(location == null ? "No Data" : Double.toString(location.getLatitude()));
			serializer.endTag("", "SCAN_LAT");
			serializer.startTag("", "SCAN_LONG");
			serializer.text(location == null ? "No Data" : Double.toString(location.getLongitude()));
			serializer.endTag("", "SCAN_LONG");
			serializer.startTag("", "UNIQUE_DEVICE_ID");
			serializer.text(scan.getDeviceId());
			serializer.endTag("", "UNIQUE_DEVICE_ID");

			// Card info
			ItsoCard card = scan.getCard();
			serializer.startTag("", "ITSO_CARD");
			serializer.startTag("", "ISRN");
			serializer.text(card.getFormattedIsrn());
			serializer.endTag("", "ISRN");
			serializer.startTag("", "CARD_TYPE");
			serializer.text(card.getCardType().toString());
			serializer.endTag("", "CARD_TYPE");
			serializer.startTag("", "CARD_EXPIRY");
			serializer.text(card.getExpiryDate());
			serializer.endTag("", "CARD_EXPIRY");
			serializer.startTag("", "SHELL_BLOCKED");
			// Writes "true" or "false" from the Boolean.
			serializer.text(card.isLocked().toString());
			serializer.endTag("", "SHELL_BLOCKED");

			serializer.startTag("", "CARD_HOTLISTED");
			serializer.text(card.isHotlisted().toString());
			serializer.endTag("", "CARD_HOTLISTED");

			// File/sector dump
			Sector[] sectors = scan.getCard().getSectors();

			// With no sectors the ITSO_CARD element ends right after CARD_HOTLISTED.
			if (sectors != null) {
				for (int i = 0; i < sectors.length; i++) {
					// The index is part of the tag name, giving FILE_SECTOR0, FILE_SECTOR1 and so
					// on.
					serializer.startTag("", "FILE_SECTOR" + i);
					// Base64.DEFAULT wraps lines at 76 characters and ends with a newline; every 3
					// bytes become 4 characters.
					serializer.text(Base64.encodeToString(sectors[i].data, Base64.DEFAULT));
					serializer.endTag("", "FILE_SECTOR" + i);
				}
			}

			// End tags must close in reverse order of their start tags, or the serializer throws
			// IllegalStateException.
			serializer.endTag("", "ITSO_CARD");
			// end card tag
			serializer.endTag("", "CARD_SCAN");
			// end scan tag
			serializer.endDocument();
		}
		catch (IllegalArgumentException e) {
			// Errors are only printed; the method still returns whatever was written before the
			// failure, which may be an unfinished document.
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Generates CSV data for the scanned card.
	 * <p>
	 * Headers are only formatted for simple card content information, additional card details
	 * and transactions are broken into cells as noted in the table below:
	 * <table>
	 * <tr>
	 * <th>Cell</th>
	 * <th>Content</th>
	 * <th>Note(s)</th>
	 * </tr>
	 * <tr>
	 * <td>1</td>
	 * <td>IMEI/Unique Device ID</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>2</td>
	 * <td>Card Id/ISRN</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>3</td>
	 * <td>Card Type</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>4</td>
	 * <td>Card Expiry</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>5</td>
	 * <td>Scan Date/Time</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>6</td>
	 * <td>Scan Latitude</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>7</td>
	 * <td>Scan Longitude</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>8</td>
	 * <td>Shell Blocked?</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>9</td>
	 * <td>Card Hotlisted?</td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>10-17</td>
	 * <td>Products</td>
	 * <td>If additional products exist they follow in additional columns</td>
	 * </tr>
	 * </table>
	 * 
	 * @param session
	 *            The session for the ItsoCard scanned.
	 * 
	 * @param cell
	 *            0 if the headers should be included, any other value otherwise.
	 * 
	 * @return The CSV data for the scanned card.
	 */
	public static String toCsv(RecordingManager session, int cell) {

		StringBuilder buffer = new StringBuilder();
		Location location = session.getLocation().getLastLocation();

		// Only 0 adds the header row, so callers can append further rows under one header.
		if (cell == 0) {
			buffer.append("IMEI/Unique Device ID");
			buffer.append(",");
			buffer.append("ISRN");
			buffer.append(",");
			buffer.append("Card Type");
			buffer.append(",");
			buffer.append("Card Expiry");
			buffer.append(",");
			buffer.append("Scan Date/Time");
			buffer.append(",");
			buffer.append("Scan Latitude");
			buffer.append(",");
			buffer.append("Scan Longitude");
			buffer.append(",");
			buffer.append("Shell Blocked?");
			buffer.append(",");
			buffer.append("Card Hotlisted?");
			buffer.append(",");
			buffer.append("Product 1");
			buffer.append(",");
			buffer.append("Product 2");
			buffer.append(",");
			buffer.append("Product 3");
			buffer.append(",");
			buffer.append("Product 4");
			buffer.append(",");
			buffer.append("Product 5");
			buffer.append(",");
			buffer.append("Product 6");
			buffer.append(",");
			buffer.append("Product 7");
			buffer.append(",");
			buffer.append("Product 8");
			// The header names eight product columns, but a row carries one column per file, so it
			// may have more or fewer.
			buffer.append("\n");
		}

		ItsoCard card = session.getCard();

		buffer.append(session.getDeviceId());
		buffer.append(",");
		buffer.append(card.getFormattedIsrn());
		buffer.append(",");
		buffer.append(card.getCardType().toString());
		buffer.append(",");
		buffer.append(card.getExpiryDate());
		buffer.append(",");
		buffer.append(session.getTimestamp());
		buffer.append(",");
		buffer.append(location == null ? "No Data" : Double.toString(location.getLatitude()));
		buffer.append(",");
		buffer.append(location == null ? "No Data" : Double.toString(location.getLongitude()));
		buffer.append(",");
		buffer.append(CardReport.yesNo(card.isLocked()));
		buffer.append(",");
		buffer.append(CardReport.yesNo(card.isHotlisted()));

		ArrayList<TicketRecord> records = card.getFiles();

		// Adds the comma before the first product only when there is one, so a card with no files
		// ends at the hotlisted column.
		if (records.size() > 0) {
			buffer.append(",");
		}

		for (int i = 0; i < records.size(); i++) {
			// Line breaks become spaces and tabs are removed so each record stays within this row.
			buffer.append(records.get(i).toString().replace("\n", " ").replace("\t", "").replace("\r", " "));

			// Separators go between products only, so there is no trailing comma; two records give
			// ",A,B\n".
			if (i != records.size() - 1) {
				buffer.append(",");
			}
		}

		// Every row ends with \n, the header row included.
		buffer.append("\n");

		return buffer.toString();
	}
}
