package com.drararo.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararo.R;
import com.drararo.dialog.CustomAlertDialog;
import com.drararo.storage.LocationTracker;

/**
 * Waits in the foreground for an NFC tag and hands it to ScanTagActivity.
 */
public class ListenForTagActivity extends FragmentActivity
{
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private String[][] techLists;
	private TextView statusText;
	private ProgressBar progressBar;
	private SharedPreferences prefs;
	
	private void showBadge(String clientId) 
	{
		if ("wellWish34".equals(clientId)) {
			ImageView badge = (ImageView) findViewById(R.id.imageView1);
			badge.setImageResource(R.drawable.nexus);
		}
	}
	
	/**
	 * Determines whether the NfcAdapter is available and enabled.
	 * 
	 * @return  Boolean indicating the availability/status of the NfcAdapter
	 */
	private Boolean isNfcEnabled()
	{	
		// False both when the device has no NFC hardware and when NFC is switched off.
		if (nfcAdapter != null && nfcAdapter.isEnabled())
			return true;
		else 
			return false;
	}

	/**
	 * Shows an appropriate warning message regarding the NfcAdapter.
	 * 
	 * This method finds out why the NfcAdapter cannot enabled and displays
	 * a message to the user asking them to enable it.
	 */
	private void showNfcError()
	{
		CustomAlertDialog alert = new CustomAlertDialog();
		// getDefaultAdapter returns null when there is no NFC hardware. A non-null adapter here
		// means NFC is just turned off.
		if (nfcAdapter == null)
			alert.createAlert(this, "NFC is not availible", "Your device does not appear to support NFC.").show();
		else 
			alert.createAlert(this, "NFC is not enabled.", "Please enable NFC on your device.").show();
		
		statusText.setText("Please enable NFC on your device.");
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_for_tag);

		// Get a reference to the NfcAdapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		statusText  = ((TextView) findViewById(R.id.textView1));
		progressBar = ((ProgressBar) findViewById(R.id.progressBar1));

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String clientId = prefs.getString("YORCARD_CLIENT_ID", null);
		
		if (!"Y0rcardmxA6".equals(clientId)) 
			showBadge(clientId);
		
		if (!isNfcEnabled())
			showNfcError();
		else
		{ 
			statusText.setText("Scan your card now");
			// Create an intent that gets called when a tag has been scanned
			Intent intent = new Intent(this, ScanTagActivity.class);
			// SINGLE_TOP reuses a ScanTagActivity already on top. NO_HISTORY keeps it off the back
			// stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Used by enableForegroundDispatch in onResume.
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

			// If an intent brought us here with a tag, launch our scan activity immediately
			Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// A tag forwarded from ClientLoginActivity is scanned at once, with no second tap
			// needed.
			if (tag != null)
			{
				Intent i = new Intent(this, ScanTagActivity.class);
				i.putExtra(NfcAdapter.EXTRA_TAG, tag);
				startActivity(i);
			}

			// One shared LocationTracker is created on first use and reused by later instances of
			// this screen.
			if (LocationTracker.instance == null)
				LocationTracker.instance = new LocationTracker((LocationManager) getSystemService(Context.LOCATION_SERVICE));
			
			// Geolocation recording follows the record_geolocation preference, which is off when
			// unset.
			LocationTracker.setRecording(prefs.getBoolean("record_geolocation", false));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_listen_for_tag, menu);
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Recording stops when this screen is destroyed. onResume turns it back on according to
		// the preference.
		LocationTracker.setRecording(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		if (item.getItemId() == R.id.exportData)
			startActivity(new Intent(this, ExportFilesActivity.class));
		else if (item.getItemId() == R.id.settings)
			startActivity(new Intent(this, CustomPreferenceActivity.class));
		
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Undo the dispatch system takeover once the activity goes out of view
		if (isNfcEnabled() && nfcAdapter != null) 
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Take over the standard NFC dispatch system, ensuring that scanned tags are brought to us first
		LocationTracker.setRecording(prefs.getBoolean("record_geolocation", false));
		// techLists is never assigned, so it stays null. With null filters as well, every tag is
		// dispatched here.
		if (isNfcEnabled() && nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techLists);
	}
}
