package com.drararo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drararo.activity.ClientLoginActivity;
import com.drararo.stubs.CardImageIsoDep;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, the Android host here, and prints what each screen shows. It
 * does the host's part: a phone with NFC on, the launcher activity, each activity the app asks
 * for, and a card tapped on the reader, handed over as the phone's NFC service would.
 *
 * System properties: client, a client ID typed at the login screen; card, a card image file
 * tapped after it. Either may be left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardImageIsoDep.class)
public class AppStart
{
	public static void main(String[] args)
	{
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		String client = System.getProperty("client");
		String card = System.getProperty("card");
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.nfc(true, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Activity screen = Robolectric.buildActivity(ClientLoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		screen = follow(screen);
		if (client != null && screen instanceof ClientLoginActivity)
		{
			((EditText) screen.findViewById(R.id.editText1)).setText(client);
			((ViewGroup) screen.findViewById(R.id.editText1).getParent()).getChildAt(1).performClick();
			screen = follow(screen);
		}
		if (card != null)
		{
			System.out.println("(card tapped: " + card + ")");
			Intent found = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
					.putExtra(NfcAdapter.EXTRA_TAG, CardImageIsoDep.tap(Files.readAllBytes(Paths.get(card)), 3));
			// The screen in front takes the card through foreground dispatch; otherwise the
			// manifest's TECH_DISCOVERED filter hands it to the launcher.
			PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
			if (dispatch != null && screen == shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity())
				dispatch.send(app, 0, found);
			else
				app.startActivity(found.setClass(app, ClientLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			screen = follow(screen);
		}
	}

	/** Starts each activity that the app asks for, then prints the screen in front. */
	private static Activity follow(Activity screen) throws Exception
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity next = AppTestSupport.follow(); next != null; next = AppTestSupport.follow())
			screen = next;
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("[alert] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		return screen;
	}

	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ListView)
			for (int i = 0; i < ((ListView) view).getCount(); i++)
				System.out.println("- " + ((ListView) view).getItemAtPosition(i).toString().replace("\n", "\n  "));
		else if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			System.out.println("[image]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
