/*
 * Drives ClientLoginActivity under Robolectric, with IsoDep replaced by the card image shadow, and
 * checks what the screen stores, shows and starts. Each test renews the app's singletons first.
 * AppTestSupport.follow both starts the next requested activity and, when it gives null, shows
 * that nothing was started. The cases cover a valid, unknown, empty and bypassed client ID, a
 * launch carrying a tag with an ID already stored, and the help page's link handling.
 */
package com.drararo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.drararo.AppTestSupport;
import com.drararo.R;
import com.drararo.stubs.CardImageIsoDep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardImageIsoDep.class)
public class ClientLoginActivityTest
{
	/**
	 * Runs before each test, so the database helper and location tracker are rebuilt and NFC reads
	 * as present and enabled.
	 */
	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.reset();
		AppTestSupport.nfc(true, true);
	}

	/**
	 * The button is picked by its child position under the ID field's parent, so a change to that
	 * layout's order changes which buttons 1 and 2 press.
	 */
	private ClientLoginActivity loginWith(String typed, int button)
	{
		ClientLoginActivity login = Robolectric.buildActivity(ClientLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText(typed);
		ViewGroup form = (ViewGroup) login.findViewById(R.id.editText1).getParent();
		form.getChildAt(button).performClick();
		return login;
	}

	/**
	 * Gives null when nothing is stored under the key.
	 */
	private String storedId(Activity activity)
	{
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("YORCARD_CLIENT_ID", null);
	}

	@Test
	public void validClientIdIsStoredAndOpensTheScanner() throws Exception
	{
		ClientLoginActivity login = loginWith("wellWish34", 1);

		assertEquals("wellWish34", storedId(login));
		assertTrue(login.isFinishing());
		assertTrue(AppTestSupport.follow() instanceof ListenForTagActivity);
	}

	@Test
	public void unknownOrEmptyClientIdShowsAlertAndStays() throws Exception
	{
		// Both inputs run through one loop; since the first stores nothing, the second still
		// starts with no stored ID.
		for (String typed : new String[] { "nobody", "" })
		{
			ClientLoginActivity login = loginWith(typed, 1);

			assertEquals("Unknown Client ID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertFalse(login.isFinishing());
			assertNull(storedId(login));
			assertNull(AppTestSupport.follow());
		}
	}

	@Test
	public void bypassLoginOpensTheScanner() throws Exception
	{
		ClientLoginActivity login = loginWith("", 2);

		assertEquals("Y0rcardmxA6", storedId(login));
		assertTrue(AppTestSupport.follow() instanceof ListenForTagActivity);
	}

	@Test
	public void launchWithStoredIdSkipsLoginAndForwardsItsTag() throws Exception
	{
		AppTestSupport.storeClientId("Y0rcardmxA6");
		// The tag is only checked for being forwarded, so its image is empty.
		Tag tag = CardImageIsoDep.tap(new byte[0], 3);
		// Checks that the manifest routes a TECH_DISCOVERED intent for this package to the login
		// screen before launching it that way.
		Intent found = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setPackage("com.drararo");
		assertEquals(ClientLoginActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(found, 0).activityInfo.name);

		ClientLoginActivity login = Robolectric.buildActivity(ClientLoginActivity.class, found.putExtra(NfcAdapter.EXTRA_TAG, tag)).setup().get();

		assertTrue(login.isFinishing());
		// The started intent is read from the shadow rather than through follow, so the next
		// screen is not built and its extras can be checked.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ListenForTagActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tag, next.getParcelableExtra(NfcAdapter.EXTRA_TAG));
	}

	@Test
	public void helpMenuOpensTheBundledHelpPage() throws Exception
	{
		ClientLoginActivity login = Robolectric.buildActivity(ClientLoginActivity.class).setup().get();

		shadowOf(login).clickMenuItem(R.id.help);

		Activity help = AppTestSupport.follow();
		WebView page = (WebView) help.findViewById(R.id.webkit);
		assertEquals("file:///android_asset/helpsite/index.html", shadowOf(page).getLastLoadedUrl());
		// Proves that the page the view loads is bundled in the assets.
		assertNotNull(help.getAssets().open("helpsite/index.html"));
		// Links between the bundled pages stay in the view; others go to the browser.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/helpsite/index.html#use"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/"));
		// The overriding call started the browser intent itself, from the help activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
	}
}
