package com.drararo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drararo.storage.LocationTracker;
import com.welvimex.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: a fresh app with its singletons renewed, tasks run at once, NFC as asked. */
public final class AppTestSupport
{
	public static Application reset() throws Exception
	{
		java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		LocationTracker.instance = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The login screen opens the database before any other screen runs.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		return RuntimeEnvironment.getApplication();
	}

	public static void nfc(boolean present, boolean enabled)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
		if (present)
			shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
	}

	public static void storeClientId(String id)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("YORCARD_CLIENT_ID", id).commit();
	}

	public static void setPreference(String key, boolean value)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
	}

	/** Starts the activity that the app last asked for, as the host would, or gives null. */
	public static Activity follow() throws Exception
	{
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			return null;
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
