/*
 * Tests the tag-listening start screen for each NFC state that AppTestSupport.nfc sets up, and its
 * two menu entries. Every test stores a client id in setup, then sets the NFC state before open()
 * builds the screen, which reads these while it is created. status() returns the text view the
 * screen uses for its prompt.
 */
package com.drararo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.drararo.AppTestSupport;
import com.drararo.R;
import com.drararo.stubs.CardImageIsoDep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardImageIsoDep.class)
public class ListenForTagActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.reset();
		AppTestSupport.storeClientId("wellWish34");
	}

	private ListenForTagActivity open()
	{
		return Robolectric.buildActivity(ListenForTagActivity.class).setup().get();
	}

	private String status(ListenForTagActivity screen)
	{
		return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void nfcOffShowsItsAlertAndStatus()
	{
		// With the first flag set and the second clear, the screen shows an alert titled NFC is
		// not enabled as well as a prompt to enable it.
		AppTestSupport.nfc(true, false);
		ListenForTagActivity screen = open();
		assertEquals("NFC is not enabled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Please enable NFC on your device.", status(screen));
	}

	@Test
	public void noNfcShowsTheOtherAlert()
	{
		// With both flags clear, a different alert is shown, with the title spelled exactly as
		// asserted below.
		AppTestSupport.nfc(false, false);
		open();
		assertEquals("NFC is not availible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void nfcOnAsksForTheCardAndShowsTheClientsBadge()
	{
		AppTestSupport.nfc(true, true);
		ListenForTagActivity screen = open();

		assertEquals("Scan your card now", status(screen));
		ImageView badge = (ImageView) screen.findViewById(R.id.imageView1);
		// The client id picks the badge: with wellWish34 it is R.drawable.nexus, while after
		// storing Y0rcardmxA6 a freshly opened screen shows no drawable.
		assertEquals(R.drawable.nexus, shadowOf(badge.getDrawable()).getCreatedFromResId());

		AppTestSupport.storeClientId("Y0rcardmxA6");
		assertNull(((ImageView) open().findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void menuOpensExportAndSettings() throws Exception
	{
		AppTestSupport.nfc(true, true);
		ListenForTagActivity screen = open();

		// Each menu item is expected to start its screen, which follow() returns.
		shadowOf(screen).clickMenuItem(R.id.exportData);
		assertTrue(AppTestSupport.follow() instanceof ExportFilesActivity);
		shadowOf(screen).clickMenuItem(R.id.settings);
		assertTrue(AppTestSupport.follow() instanceof CustomPreferenceActivity);
	}
}
