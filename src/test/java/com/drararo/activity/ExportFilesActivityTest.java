/*
 * Tests the export screen, which lists the recordings in the app's external files folder and
 * uploads the checked ones. Setup mounts external storage and points the dropbox.folder property,
 * which DropboxAPI.putFile reads, at a JUnit temporary folder. It then writes one CSV, one XML and
 * one already exported CSV, each holding its own name as its bytes. Tests open the screen, press
 * Export and answer the confirmation through export(), then pause and resume the controller, since
 * the first upload only runs after that round trip.
 */
package com.drararo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.drararo.AppTestSupport;
import com.drararo.R;
import com.drararo.stubs.CardImageIsoDep;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
public class ExportFilesActivityTest
{
	/**
	 * The date 20261216 is yyyyMMdd and the XML's 20261216103000 adds HHmmss, which the list test
	 * expects shown as 16/12/2026 and 10:30:00.
	 */
	private static final String CSV = "a1b2c3 - 20261216.csv";
	private static final String XML = "a1b2c3 - 633597001400123456 - 20261216103000.xml";

	@Rule
	public TemporaryFolder dropbox = new TemporaryFolder();

	private Application app;
	private File folder;

	@Before
	public void setUp() throws Exception
	{
		app = AppTestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Uploads land under this folder, so the tests inspect what was sent by listing or reading
		// it.
		System.setProperty("dropbox.folder", dropbox.getRoot().getPath());
		folder = app.getExternalFilesDir(null);
		// The name with the EXPORTED - prefix stands for a file already sent: the list test
		// expects it left out, and the weekly clean-up test expects it deleted.
		for (String name : new String[] { CSV, XML, "EXPORTED - a1b2c3 - 20261201.csv" })
			Files.write(new File(folder, name).toPath(), name.getBytes());
	}

	private ActivityController<ExportFilesActivity> open()
	{
		return Robolectric.buildActivity(ExportFilesActivity.class).setup();
	}

	/** Exports the checked files and answers the confirmation. */
	private void export(ExportFilesActivity screen, int answer)
	{
		shadowOf(screen).clickMenuItem(R.id.exportAll);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm File Upload", shadowOf(confirm).getTitle());
		// The main looper is idled after the answer so that work posted by the click runs before
		// the caller checks results.
		confirm.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsPendingRecordingsAllChecked()
	{
		ListView list = (ListView) open().get().findViewById(R.id.listView1);

		// Only the two pending files are listed; the exported one is not.
		assertEquals(2, list.getCount());
		String[] names = { list.getItemAtPosition(0).toString(), list.getItemAtPosition(1).toString() };
		// Sorted first because the test does not rely on the order of the rows.
		java.util.Arrays.sort(names);
		assertArrayEquals(new String[] { "All Card Scans taken on 16/12/2026",
				"Full Card Scan taken at 16/12/2026 - 10:30:00- 633597001400123456" }, names);
		// Every pending file starts out checked.
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
	}

	@Test
	public void exportWithNothingSelectedSaysSo()
	{
		ExportFilesActivity screen = open().get();
		// On a list that opens fully checked, selectAll clears every check, so Export then finds
		// nothing selected.
		shadowOf(screen).clickMenuItem(R.id.selectAll);
		shadowOf(screen).clickMenuItem(R.id.exportAll);

		assertEquals("No files selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void firstExportSignsInThenUploadsAndLaterOnesUseTheStoredTokens() throws Exception
	{
		ActivityController<ExportFilesActivity> controller = open();
		export(controller.get(), AlertDialog.BUTTON_POSITIVE);
		// Nothing is uploaded yet after the first confirmed export.
		assertEquals(0, dropbox.getRoot().list().length);

		// The pause and resume stand for returning from sign-in; only after this, and an idle,
		// does the upload run.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Upload successful!", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		// The uploaded copy holds the bytes setup wrote, which are the file's own name.
		assertEquals(CSV, new String(Files.readAllBytes(new File(dropbox.getRoot(), CSV).toPath())));
		// Each uploaded file is renamed locally with the EXPORTED - prefix, so its plain name no
		// longer exists.
		assertTrue(new File(folder, "EXPORTED - " + XML).exists());
		assertFalse(new File(folder, CSV).exists());
		// Sign-in left a token in the default shared preferences, and the next export relies on
		// it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("TOKEN_KEY", "").isEmpty());

		// A new pending file is exported from a fresh screen with no pause and resume, so the
		// stored token alone lets the upload run.
		Files.write(new File(folder, "b2 - 20261217.csv").toPath(), new byte[] { 1 });
		export(open().get(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(dropbox.getRoot(), "b2 - 20261217.csv").exists());
		assertTrue(new File(folder, "EXPORTED - b2 - 20261217.csv").exists());
	}

	@Test
	public void answeringNoUploadsNothing()
	{
		ActivityController<ExportFilesActivity> controller = open();
		export(controller.get(), AlertDialog.BUTTON_NEGATIVE);
		controller.pause().resume();

		assertEquals(0, dropbox.getRoot().list().length);
		// Answering No leaves the screen open and shows no toast.
		assertFalse(controller.get().isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadSaysToTryAgain() throws Exception
	{
		// A plain file is made the upload folder, so putFile cannot write beneath it and throws
		// DropboxException.
		System.setProperty("dropbox.folder", dropbox.newFile().getPath());
		ActivityController<ExportFilesActivity> controller = open();
		export(controller.get(), AlertDialog.BUTTON_POSITIVE);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Upload unsuccessful - Please try again.", ShadowToast.getTextOfLatestToast());
		// After a failed upload both pending files stay under their plain names.
		assertTrue(new File(folder, CSV).exists() && new File(folder, XML).exists());
	}

	@Test
	public void scannerDeletesExportedFilesOnceAWeek()
	{
		AppTestSupport.storeClientId("Y0rcardmxA6");
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		long day = 24 * 60 * 60 * 1000L;
		// The last clean-up is set 6 and then 8 days back; opening the scanner deletes the
		// exported file only in the 8-day case, because the check expects it to survive exactly
		// when days < 7.
		for (int days : new int[] { 6, 8 })
		{
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putLong("LAST_GARBAGE_COLLECTION_DATE", System.currentTimeMillis() - days * day).commit();
			Robolectric.buildActivity(ScanTagActivity.class).setup();
			assertEquals(days < 7, new File(folder, "EXPORTED - a1b2c3 - 20261201.csv").exists());
		}
		// The clean-up never touches files not yet exported.
		assertTrue(new File(folder, CSV).exists() && new File(folder, XML).exists());
	}
}
