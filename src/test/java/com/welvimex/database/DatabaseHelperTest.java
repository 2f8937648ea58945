/*
 * Tests the lookups CardReport uses for operator, product type and passenger type names, and for
 * product records. Each name lookup returns its row's text, or a fixed Unknown name when there is
 * no row.
 */
package com.welvimex.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drararo.AppTestSupport;
import com.welvimex.card.CarnetTicket;
import com.welvimex.card.FileNode;
import com.welvimex.dump.CardReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest
{
	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.reset();
	}

	@Test
	public void lookupsFindTheirRowOrFallBack()
	{
		assertEquals("Demo Transport Authority", CardReport.lookupOidDescription("20"));
		assertEquals("Unknown TCA", CardReport.lookupOidDescription("21"));
		assertEquals("Carnet", CardReport.lookupTypeDescription("22"));
		assertEquals("Unknown Type", CardReport.lookupTypeDescription("21"));
		assertEquals("Senior", CardReport.lookupPtypDescription("2"));
		assertEquals("Unknown PTyp", CardReport.lookupPtypDescription("3"));
	}

	private CarnetTicket carnet(int typ, int cpicc)
	{
		// The record sits on a zeroed 12-byte file node; the test sets the lookup keys straight on
		// its fields instead of parsing them.
		CarnetTicket record = new CarnetTicket(new FileNode(new byte[12], 0, 1, new int[14]), null);
		record.oid = 20;
		record.ticketType = typ;
		record.passengerType = 1;
		record.cpicc = cpicc;
		return record;
	}

	@Test
	public void productRecordByItsCpiccThenCpiccZero()
	{
		// CPICC 5 has its own row and so gives the Off Peak name; CPICC 6 has none, so the lookup
		// falls back to the CPICC 0 row for the same OID, type and passenger type.
		assertArrayEquals(new String[] { "Ten Trip Carnet (Off Peak)", "Carnet of Trips", "1" }, CardReport.lookupProductRecord(carnet(22, 5)));
		assertArrayEquals(new String[] { "Ten Trip Carnet", "Carnet of Trips", "1" }, CardReport.lookupProductRecord(carnet(22, 6)));
		// Type 30 has no row at either CPICC, and the lookup returns a one-element array holding
		// an empty string.
		assertArrayEquals(new String[] { "" }, CardReport.lookupProductRecord(carnet(30, 6)));
	}
}
