/*
 * Tests the card-scan screen by handing it NFC tag intents whose IsoDep reads the CardImageIsoDep
 * shadow answers from a CardImage. scan() builds the activity on the first tap and delivers later
 * taps through newIntent to the same instance, idling the main looper so that reading and display
 * finish; status() returns the card summary. The tests cover the summary and product rows, the red
 * warning colour, single value records, unsupported and empty cards, the advanced-mode detail
 * dialogs, and the CSV and XML recordings with location.
 */
package com.drararo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.drararo.AppTestSupport;
import com.drararo.CardImage;
import com.drararo.R;
import com.drararo.stubs.CardImageIsoDep;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardImageIsoDep.class)
public class ScanTagActivityTest
{
	/**
	 * Null until the first scan, so later scans in the same test reach the same screen through
	 * newIntent; setting it back to null makes the next scan build a new screen.
	 */
	private ActivityController<ScanTagActivity> controller;

	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.reset();
		AppTestSupport.nfc(true, true);
		AppTestSupport.storeClientId("Y0rcardmxA6");
	}

	/** Taps a card on the scanner, as the foreground dispatch hands it over. */
	private ScanTagActivity scan(byte[] image, int tech) throws Exception
	{
		// tap() also stores the image in the shadow's static field, so every read that follows is
		// answered from this card.
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, CardImageIsoDep.tap(image, tech));
		if (controller == null)
			controller = Robolectric.buildActivity(ScanTagActivity.class, intent).setup();
		else
			controller.newIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private String status(ScanTagActivity screen)
	{
		return ((TextView) screen.findViewById(R.id.textView2)).getText().toString();
	}

	@Test
	public void scanShowsTheCardAndItsActiveProducts() throws Exception
	{
		// The tech number 3 is IsoDep, the only technology the shadow answers.
		ScanTagActivity screen = scan(CardImage.sample(0x01, 0).bytes, 3);

		// The 18-digit ISRN 633597001400123456 is shown grouped 6-4-7-1 as 633597 0014 0012345 6,
		// after the shell type and before the expiry.
		assertEquals("ITSO Full Shell\nISRN: 633597 0014 0012345 6\nExpiry: 19 May 2024", status(screen));
		assertEquals("Card Scanned!", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		String[] names = { "1 Travel Purse\n\tSTR = 12.50\n", "2 Ten Trip Carnet\n\tRemaining Tickets = 8\n",
				"3 Bus Rider\n", "4 Senior Pass\n", "5 Unknown Type\n" };
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++)
			assertTrue(list.getItemAtPosition(i).toString(), list.getItemAtPosition(i).toString().startsWith(names[i]));
		// The operator id shows as four digits, 0020, followed by its name from the lookup table.
		assertTrue(list.getItemAtPosition(0).toString().contains("OID = 0020 - Demo Transport Authority"));
	}

	@Test
	public void hotlistedOrBlockedCardTurnsTheStatusRed() throws Exception
	{
		ScanTagActivity screen = scan(CardImage.sample(0x01, 0).bytes, 3);
		assertFalse(status(screen).contains("Card Hotlisted"));
		// The colour of an ordinary card is kept so the test can check it comes back after a red
		// one.
		int usual = ((TextView) screen.findViewById(R.id.textView2)).getCurrentTextColor();

		screen = scan(CardImage.sample(0x01, 0x01).bytes, 3);
		assertTrue(status(screen).endsWith("\nCard Hotlisted"));
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.textView2)).getCurrentTextColor());

		// The next card, neither hotlisted nor blocked, is shown in the usual colour again.
		screen = scan(CardImage.sample(0x01, 0).bytes, 3);
		assertEquals(usual, ((TextView) screen.findViewById(R.id.textView2)).getCurrentTextColor());

		// Dropped so the blocked-shell card is read by a new screen, not through newIntent.
		controller = null;
		screen = scan(CardImage.sample(0x05, 0).bytes, 3);
		assertTrue(status(screen).endsWith("\nShell Blocked"));
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.textView2)).getCurrentTextColor());
	}

	@Test
	public void oneValueRecordGivesTheValueShown() throws Exception
	{
		// The bitmap value 32 is the one CardReportTest maps to a single value record, so files 6
		// and 5 each keep one. With that, the purse shows 8.00 instead of 12.50 and the carnet 4
		// tickets instead of 8.
		CardImage card = CardImage.sample(0x01, 0).head(6, 0x20, 32, 1).head(5, 0x20, 32, 1);
		ListView list = (ListView) scan(card.bytes, 3).findViewById(R.id.listView1);

		assertTrue(list.getItemAtPosition(0).toString().startsWith("1 Travel Purse\n\tSTR = 8.00\n"));
		assertTrue(list.getItemAtPosition(1).toString().startsWith("2 Ten Trip Carnet\n\tRemaining Tickets = 4\n"));
	}

	@Test
	public void opensWithNoClientIdStored() throws Exception
	{
		// Scanning must still work with no client id stored.
		AppTestSupport.storeClientId(null);
		assertEquals("ITSO Full Shell", status(scan(CardImage.sample(0x01, 0).bytes, 3)).split("\n")[0]);
	}

	@Test
	public void unsupportedOrUnreadableCardsSaySo() throws Exception
	{
		// With tech 1 the tag offers no IsoDep, so the screen reports the media as unsupported
		// without reading.
		ScanTagActivity screen = scan(CardImage.sample(0x01, 0).bytes, 1);
		assertEquals("Sorry, this media is not supported.", status(screen));

		// An image of sixteen 16-byte files, every byte zero, is read but lists no products.
		screen = scan(new byte[16 * 16], 3);
		assertEquals("Card doesn't have any products.", status(screen));
	}

	@Test
	public void advancedModeDetailsAProductAndTheShell() throws Exception
	{
		// Advanced mode makes a product row and button1 open detail dialogs.
		AppTestSupport.setPreference("advanced_mode_enabled", true);
		ScanTagActivity screen = scan(CardImage.sample(0x01, 0).bytes, 3);
		ListView list = (ListView) screen.findViewById(R.id.listView1);

		// Position and id 1 pick the second row, the carnet.
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog product = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Product Details : ", product.getTitle());
		assertTrue(product.getMessage().toString().startsWith("Ten Trip Carnet\r\n"));
		assertTrue(product.getMessage().toString().contains("NumberRemainingPasses = 8"));

		screen.findViewById(R.id.button1).performClick();
		ShadowAlertDialog shell = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Shell/Directory Details : ", shell.getTitle());
		String details = shell.getMessage().toString();
		assertTrue(details.contains("IIN : 633597 - Valid (ITSO)"));
		assertTrue(details.contains("\tTYP :22\r\n"));
		assertTrue(details.contains("E7 : Empty"));
	}

	@Test
	public void recordingWritesCsvAndXmlWithTheLocation() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// reset is called again here for its application Context; storage is mounted before it.
		Context app = AppTestSupport.reset();
		// ANDROID_ID becomes both the device id column and the file-name prefix.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		AppTestSupport.setPreference("csv_recording enabled", true);
		AppTestSupport.setPreference("xml_recording enabled", true);
		AppTestSupport.setPreference("record_geolocation", true);

		// The first scan happens before any fix, so its row records No Data for latitude and
		// longitude.
		scan(CardImage.sample(0x01, 0).bytes, 3);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.25);
		fix.setTime(System.currentTimeMillis());
		// The simulated GPS fix reaches the screen before the second scan, whose row carries 51.5
		// and -0.25.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		scan(CardImage.sample(0x01, 0).bytes, 3);

		File[] files = app.getExternalFilesDir(null).listFiles();
		// Sorting by name puts the daily CSV first, since after the shared prefix its date starts
		// with 2 while the XML names go on with the ISRN's 6; an XML comes last.
		Arrays.sort(files);
		assertTrue(files[0].getName().matches("a1b2c3 - \\d{8}\\.csv"));
		String[] rows = new String(Files.readAllBytes(files[0].toPath())).split("\n");
		// One header line plus one row for each of the two scans.
		assertEquals(3, rows.length);
		assertTrue(rows[0].startsWith("IMEI/Unique Device ID,ISRN,Card Type,Card Expiry,Scan Date/Time,Scan Latitude,"));
		assertTrue(rows[1].startsWith("a1b2c3,633597 0014 0012345 6,ITSO Full Shell,19 May 2024,"));
		assertTrue(rows[1].contains(",No Data,No Data,No,No,1 Travel Purse"));
		assertTrue(rows[2].contains(",51.5,-0.25,No,No,1 Travel Purse"));

		assertTrue(files[files.length - 1].getName().matches("a1b2c3 - 633597001400123456 - \\d{14}\\.xml"));
		String xml = new String(Files.readAllBytes(files[files.length - 1].toPath()));
		assertTrue(xml.contains("<SCAN_LAT>51.5</SCAN_LAT><SCAN_LONG>-0.25</SCAN_LONG><UNIQUE_DEVICE_ID>a1b2c3</UNIQUE_DEVICE_ID>"));
		assertTrue(xml.contains("<ISRN>633597 0014 0012345 6</ISRN><CARD_TYPE>ITSO Full Shell</CARD_TYPE>"));
		assertTrue(xml.contains("<SHELL_BLOCKED>false</SHELL_BLOCKED><CARD_HOTLISTED>false</CARD_HOTLISTED><FILE_SECTOR0>"));
		// The XML holds one element for each of the 16 files, from FILE_SECTOR0 to FILE_SECTOR15.
		assertTrue(xml.contains("<FILE_SECTOR15>"));
	}
}
