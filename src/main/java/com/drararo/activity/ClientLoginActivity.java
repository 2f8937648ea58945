package com.drararo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.welvimex.database.DatabaseHelper;
import com.drararo.R;
import com.drararo.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks for a client ID once and stores it. Later launches skip straight to the scanner.
 */
public class ClientLoginActivity extends FragmentActivity
{
	private SharedPreferences prefs;
	
	/**
	 * Opens a new ListenForTagActivity.
	 * 
	 * @param forwardTag Whether a tag from the launching intent is passed on.
	 */
	private void openScanner(Boolean forwardTag)
	{
		Intent i = new Intent(ClientLoginActivity.this, ListenForTagActivity.class);
		Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// Only a launch with a stored ID forwards the tag it was started with. A fresh login opens
		// the scanner without one.
		if (forwardTag && tag != null)
			i.putExtra(NfcAdapter.EXTRA_TAG, tag);	

		startActivity(i);
	}
	
	/**
	 * Logs the user in to the system. 
	 * 
	 * @param typedClientId The client ID to log in with.
	 */
	private void login(String typedClientId)
	{
		if (isValidClientId(typedClientId)) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("YORCARD_CLIENT_ID", typedClientId);
			// commit() writes synchronously, so the ID is stored before the scanner opens and this
			// screen finishes.
			editor.commit();
			openScanner(false);
			finish();
		}
		else
			new CustomAlertDialog()
			.createAlert(this, "Unknown Client ID", "Please try entering your Client ID again")
			.show();
	}

	/**
	 * Checks if this id is known to us.
	 * 
	 * @param typedClientId The client ID to check.
	 * @return Boolean result
	 */
	private boolean isValidClientId(String typedClientId) 
	{
		String[] idArr = getResources().getStringArray(R.array.validClientIds);
		ArrayList<String> validClientIds = new ArrayList<String>(Arrays.asList(idArr));
		// Exact, case-sensitive match against the validClientIds array resource. Null or empty
		// input is simply not found.
		return validClientIds.contains(typedClientId);
	}
	
	/**
	 * Logs in with a predefined client ID instead of a typed one.
	 * 
	 * @param view The clicked view.
	 */
	public void bypassLogin(View view) 
	{
		login("Y0rcardmxA6");
	}
	
	/**
	 * Checks given client ID.
	 * 
	 * @param view The clicked view.
	 */
	public void checkClientId(View view)
	{
		EditText clientIdEl = (EditText) findViewById(R.id.editText1);
		String typedClientId = clientIdEl.getText().toString();
		login(typedClientId);
	}
	
	/**
	 * Initializes defaults on a new install only.
	 */
	public void initDefaults() 
	{
		// With readAgain false, defaults are applied only once, so values the user has changed are
		// not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_client_login);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A stored ID means a previous login, and the screen is skipped below.
		String clientId = prefs.getString("YORCARD_CLIENT_ID", null);
		initDefaults();
		
		DatabaseHelper dbh = DatabaseHelper.getInstance(this);
		dbh.getReadableDatabase();
		
		if (clientId != null) 
		{
			openScanner(true);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_user_help, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		if (item.getItemId() == R.id.help) 
			startActivity(new Intent(this, UserHelpActivity.class));

		// Always reports the item as handled, even for ids other than help.
		return true;
	}

}
