/*
 * Exercises the settings screen under Robolectric with the card-reader shadow installed, NFC
 * present and enabled, and a client id already stored. One test edits the client id preference and
 * expects the screen to finish and hand over first to the login screen, then to the tag listener.
 * The other opens the custom dialog entry from the screen's list and checks the text it shows
 * against the about message resource.
 */
package com.drararo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararo.AppTestSupport;
import com.drararo.R;
import com.drararo.dialog.CustomPreferenceDialog;
import com.drararo.stubs.CardImageIsoDep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardImageIsoDep.class)
public class CustomPreferenceActivityTest
{
	private CustomPreferenceActivity settings;

	@Before
	public void setUp() throws Exception
	{
		// reset runs first so that the NFC state and client id set just after it apply to a fresh
		// application before the screen is built.
		AppTestSupport.reset();
		AppTestSupport.nfc(true, true);
		AppTestSupport.storeClientId("Y0rcardmxA6");
		// setup() drives the screen through create, start and resume, so its preferences are
		// loaded before any test touches them.
		settings = Robolectric.buildActivity(CustomPreferenceActivity.class).setup().get();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void changingTheClientIdGoesThroughLoginToTheScanner() throws Exception
	{
		((EditTextPreference) settings.findPreference("YORCARD_CLIENT_ID")).setText("wellWish34");

		assertTrue(settings.isFinishing());
		// The two follow() calls are checked in order: the login screen must come before the tag
		// listener.
		assertTrue(AppTestSupport.follow() instanceof ClientLoginActivity);
		assertTrue(AppTestSupport.follow() instanceof ListenForTagActivity);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void preferenceDialogShowsItsMessage()
	{
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Each entry of the custom dialog type is clicked by its list position through the
		// screen's own item-click handler, as a tap would be.
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i) instanceof CustomPreferenceDialog)
				screen.onItemClick(null, null, i, 0);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message view is reached purely by position: the first child of the dialog's custom
		// frame, then that view's first child and its first child. A change in the dialog layout's
		// nesting breaks this lookup.
		View message = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		TextView text = (TextView) ((ViewGroup) ((ViewGroup) message).getChildAt(0)).getChildAt(0);
		assertEquals(settings.getString(R.string.about_message), text.getText().toString());
	}
}
