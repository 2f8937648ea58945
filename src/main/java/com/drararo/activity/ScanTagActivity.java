package com.drararo.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvimex.card.ItsoCard;
import com.welvimex.card.TicketRecord;
import com.welvimex.dump.CardReport;
import com.drararo.R;
import com.drararo.config.NfcTechConfig;
import com.drararo.dialog.CustomAlertDialog;
import com.drararo.recording.RecordingManager;
import com.drararo.storage.FileStorage;
import com.drararo.storage.LocationTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/*
 * ACTIVITY THAT DETECTS NFC CARDS & DISPLAYS THEIR CONTENTS.
 * CARD READING IS PERFORMED IN AN ASYNC TASK.
 */

public class ScanTagActivity extends FragmentActivity 
{
	//Private NFC components.
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private SharedPreferences prefs;
	
	//UI elements.
	private TextView statusText;
	private ColorStateList statusColors;
	private Button advancedButton;
	
	//The card recording session.
	RecordingManager session;
	
	//Current activity reference.
	Activity activity;
	
	//The location tracking object.
	LocationTracker locationTracker;
	
	ListView listView;
	
	/*
	 * WHEN A TAG IS DISCOVERED VIA INTENT, CHECK WHETHER SUPPORTED & IF SO READ IT.
	 */
	
	private void handleTagIntent(Intent intent)
	{
		Tag tag;
		boolean supported = false;
		
		//Get tag object from the intent.
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	
		if (tag != null)
		{
			/*
			 * Check each detected tech against the supported ones.
			 */
			
			List<String> detectedTags = new ArrayList<String>(Arrays.asList(tag.getTechList()));
			// A tag is read only if at least one of its techs is listed in the nfcArray resource.
			// The first match ends the search, so the order of the tag's techs does not matter.
			List<String> supports = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.nfcArray)));
			for (String techString : detectedTags) 
			{
				if (supports.contains(techString))
				{
					supported = true;
					break;
				}
			}
			
			if (supported)
			{
				// The card is read off the UI thread in TagReadTask, and the result comes back
				// through showCard.
				TagReadTask read = new TagReadTask(this);
				read.execute(tag);
			}
			else
			{
				// For a tag with no supported tech nothing is read, and any earlier recording
				// session is left in place.
				Log.i("TagDetected", "Unsupported Tag!");
				statusText.setText("Sorry, this media is not supported.");
			}
		}
	}
	
	/*
	 * CARD FOUND - DISPLAY THE CARD PRODUCTS IN LISTVIEW & DATA IN STATUS BOX.
	 */
	
	void showCard(ItsoCard card)
	{
		// TagReadTask passes a null result here too. In that case the list is hidden, and the
		// vibration and the new recording session are skipped.
		if (card != null)
		{
			statusText.setVisibility(TextView.VISIBLE);
			listView.setVisibility(ListView.VISIBLE);
			CharSequence text = "Card Scanned!";
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			
			statusText.setText(card.getCardType().toString() + Html.fromHtml(getString(R.string.html_break)) + getString(R.string.isrn) + getString(R.string.html_space) + 
					card.getFormattedIsrn() + Html.fromHtml(getString(R.string.html_break)) + getString(R.string.cardExpiry)  + getString(R.string.html_space) + card.getExpiryDate());
			// The hotlisted and blocked flags each add their own line, and either one turns the
			// whole status text red. A card with neither shows it in the usual colours.
			statusText.setTextColor(statusColors);
			if(card.isHotlisted()){
				statusText.append(Html.fromHtml(getString(R.string.html_break)) + getString(R.string.card_hotlisted));
				statusText.setTextColor(Color.RED);
			}
			if(card.isLocked()){
				statusText.append(Html.fromHtml(getString(R.string.html_break)) + getString(R.string.shell_blocked));
				statusText.setTextColor(Color.RED);
			}
			// A new adapter is made on every scan, so products from the previous card never stay
			// in the list.
			ArrayAdapter<TicketRecord> adapter = new ArrayAdapter<TicketRecord>(getApplicationContext(), R.xml.simple_list_item_1);
			listView.setAdapter(adapter);
			
			// This is read on every scan, so a change in settings applies to the next card without
			// restarting the activity.
			boolean isAdvancedMode = prefs.getBoolean("advanced_mode_enabled", false);
			
			if(isAdvancedMode)
			{
				// Product popups and the shell details button are only available in advanced mode.
				listView.setOnItemClickListener(new ProductClickListener(this));
				advancedButton.setVisibility(Button.VISIBLE);
			}
			else
			{
				advancedButton.setVisibility(Button.GONE);
				listView.setOnItemClickListener(null);
			}
			
			//Display the active products of the card.
			int numProducts = 1;
			// Only active, non-null records are numbered and shown, so numbers run 1..n with no
			// gaps. For example, files [active, inactive, active] get numbers 1 and 2. This
			// overwrites ticket.number on the card's own records.
			for(TicketRecord ticket : card.getFiles())
			{
				if(ticket != null && ticket.active)
				{
					ticket.number = numProducts;
					adapter.add(ticket);
					numProducts ++;
				}
			}
		}
		else
		{
			statusText.setText("Card doesn't have any products.");
			listView.setVisibility(ListView.INVISIBLE);
		}
	}
	
	/*
	 * SHOW THE CORRECT BRAND'S CARD IMAGE FOR THE CONFIGURED CLIENT.
	 */
	
	private void showBrandImage(String brand){
		if("wellWish34".equals(brand)){
			ImageView imageView = ((ImageView) findViewById(R.id.imageView1));
			imageView.setImageResource(R.drawable.nexus);
		}
	}
	
	/*
	 * REMOVE ALL ALREADY EXPORTED RECORDINGS FROM THE APP'S DIRECTORY.
	 * FILES ARE SCHEDULED FOR DELETION EVERY 7 DAYS.
	 */
	 
	private void cleanOldExports(Calendar currentTime)
	{
		// Only files whose names start with "EXPORT" are removed, and pending recordings are
		// untouched. Failed deletions are ignored.
		FileStorage storage = new FileStorage(this);
		File[] exportedFiles = storage.listExportedFiles(true);
		
		//Delete all previously exported files in the app's directory.
		for (File arch : exportedFiles)
			arch.delete();
		
		//Update garbage collection date to current time.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// The timestamp is saved even if some deletions failed, so the next attempt comes 7 days
		// later. commit writes synchronously.
		prefsEditor.putLong("LAST_GARBAGE_COLLECTION_DATE", currentTime.getTimeInMillis());
		prefsEditor.commit();
	}
	
	/*
	 * DETERMINE IF 7 DAYS HAVE ELAPSED POST-GARBAGE COLLECTION. IF SO, DELETE ARCHIVES.
	 */
	
	private void cleanupIfDue()
	{
		// 0 is the default when the key has never been written, which forces a cleanup on the
		// first launch.
		Long lastGarbageCollectionDate = prefs.getLong("LAST_GARBAGE_COLLECTION_DATE", 0);
		Calendar currentTime = Calendar.getInstance();
		
		//No initial cleanup has been run for this install.
		if (lastGarbageCollectionDate == 0)
		{
			cleanOldExports(currentTime);
		}
		else
		{
			//Get last garbage collection date and add 7 days to it.
			Calendar lastGCDate = Calendar.getInstance();
			lastGCDate.setTimeInMillis(lastGarbageCollectionDate);
			// If the stored time is T, cleanup runs on the first launch after T + 7 days. Adding
			// to DAY_OF_YEAR rolls over correctly into the next year.
			lastGCDate.add(Calendar.DAY_OF_YEAR, 7);
			
			if (lastGCDate.getTimeInMillis() < currentTime.getTimeInMillis())
				cleanOldExports(currentTime);
		}
	}
	
	/*
	 * MAIN METHOD CALLED WHEN THE ACTIVITY IS FIRST STARTED.
	 * BASIC UI INITIALIZATION, LOCATION TRACKING SETUP.
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_tag);
		
	    activity = this;
		listView = (ListView) findViewById(R.id.listView1);
		statusText = (TextView) findViewById(R.id.textView2);
		statusColors = statusText.getTextColors();
		advancedButton = (Button) findViewById(R.id.button1);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// This is checked only when the activity is created, so cleanup never runs while the app
		// is closed.
		cleanupIfDue();
		
		//Client brand the application is configured for.
		String brand = prefs.getString("YORCARD_CLIENT_ID", null);
		
		if(!"Y0rcardmxA6".equals(brand)){
			showBrandImage(brand);
		}
		
		//Setup NFC interface
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		Intent intent = new Intent(this, ScanTagActivity.class);
		// SINGLE_TOP makes foreground dispatch deliver tags to onNewIntent of the running instance
		// instead of stacking a new activity.
		intent = intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		// The static tracker is reused, so recreating the activity does not build a second tracker
		// with its own listener.
		if(LocationTracker.instance != null){
			locationTracker = LocationTracker.instance;
		} else {
			locationTracker = new LocationTracker(getSystemService(LOCATION_SERVICE));
		}
		
		// Applies the preference at once. onResume applies it again after returning from settings.
		LocationTracker.setRecording(prefs.getBoolean("record_geolocation", false));
		
		// The activity may have been launched by a tag discovery. A normal launch has no
		// EXTRA_TAG, and nothing is read.
		handleTagIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_scan_tag, menu);
		
		return true;
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Tags scanned while this activity is in front arrive here through foreground dispatch.
		handleTagIntent(intent);
	}
	
	/*
	 * ITEM LIST SELECTED - POSSIBLE VALUES: EXPORT DATA, SETTINGS.
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		
        if (item.getItemId() == R.id.exportData)
        {
        	Intent intent = new Intent(this, ExportFilesActivity.class);
    		startActivity(intent);
        }
        else if(item.getItemId() == R.id.settings)
        {
        	Intent intent = new Intent(this, CustomPreferenceActivity.class);
        	startActivity(intent);
        }
        
        // Every item is reported as handled, including ids not matched above.
        return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		LocationTracker.setRecording(prefs.getBoolean("record_geolocation", false));
		
		// nfcAdapter is null on devices without NFC, in which case no tags are dispatched to this
		// activity.
		if (nfcAdapter != null)
		{
			// While visible, this activity gets first claim on tags matching
			// NfcTechConfig.techLists.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, NfcTechConfig.techLists);
		}
	}
	
	/*
	 * WHEN USER REQUESTS FULL CARD DETAILS FROM THE UI, DESCRIBE & DISPLAY CARD CONTENTS.
	 */
 	
	public void showExtraCardDetails(View view){
		CustomAlertDialog alert = new CustomAlertDialog();
		// Relies on session, which TagReadTask sets only after a successful card read.
		String details = CardReport.describeShellCard(session.getCard());
		alert.createAlert(activity, "Shell/Directory Details : ", details).show();
	}
}
