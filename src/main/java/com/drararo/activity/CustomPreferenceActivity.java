/*
 * Shows the app's settings screen built from the preferences XML, backed by the default shared
 * preferences. It listens for preference changes from onCreate until onDestroy, and a change to
 * the stored client ID sends the user back to ClientLoginActivity.
 */
package com.drararo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.drararo.R;

/**
 * An activity containing the app's user preferences.
 * 
 * Preferences are loaded from the default shared preference file
 */
public class CustomPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{	
	private SharedPreferences preferences;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered before the preference screen is built, so any change made on
		// the screen triggers onSharedPreferenceChanged.
		preferences.registerOnSharedPreferenceChangeListener(this);
		addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregistering here pairs with the registration in onCreate, so a destroyed activity is
		// not called back.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
		// Any change to the client ID, including its removal, restarts login and closes settings.
		if (key.equals("YORCARD_CLIENT_ID")) {
			startActivity(new Intent(this, ClientLoginActivity.class));
			finish();
		}
	}
}
