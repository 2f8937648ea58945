package com.drararo.recording;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.welvimex.card.ItsoCard;
import com.drararo.export.CardScanExporter;
import com.drararo.storage.FileStorage;
import com.drararo.storage.LocationTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Controls the recording of scan data.
 * 
 * This class controls and manages the recording of scans into CSV and XML 
 * files and holds the supplied LocationTracker reference.
 * 
 */
public class RecordingManager
{
	private ItsoCard card;
	private Calendar calendar;
	private LocationTracker location;
	private FileStorage storage;
	private String deviceId;
	private Activity activity;
	private SharedPreferences prefs;

	/**
	 * Creates a RecordingManager instance.
	 * 
	 * Create a new RecordingManager to control and manage the recording of scan 
	 * data based on a given card, location and Activity.
	 * 
	 * @param card        The scanned card that will be used to generate the scan data.
	 * @param location    A location tracker capable of supplying geolocation data.
	 * @param activity    The Activity being referenced.
	 */
	public RecordingManager(ItsoCard card, LocationTracker location, Activity activity)
	{
		this.card     = card;
		this.activity = activity;
		// Captured once, so getTimestamp and every file name from this manager share the creation
		// time.
		calendar      = Calendar.getInstance();
		this.location = location;
		storage       = new FileStorage(this.activity);
		TelephonyManager telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE); 
		if (telephonyManager != null)
			deviceId = telephonyManager.getDeviceId();  
		// Falls back to ANDROID_ID when there is no telephony service or it returns no device ID.
		if (deviceId == null)
			deviceId = Secure.getString(this.activity.getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * Writes XML output to a file.
	 * 
	 * Writes Xml data from the current card reference to a file using the 
	 * FileStorage class.
	 * 
	 * @param  filename The file name to use.
	 * @return A Boolean indicating success of this operation.
	 */
	private Boolean writeXml(String filename)
	{
		return storage.writeFile(filename, CardScanExporter.toXml(this), false);
	}

	/**
	 * Writes CSV output to a file.
	 * 
	 * Writes Csv data from the current card reference to a file using the 
	 * FileStorage class.
	 * 
	 * @param  filename The file name to use.
	 * @return A Boolean indicating success of this operation.
	 */
	private Boolean writeCsv(String filename)
	{
		// Appending to an existing file lets scans from the same day collect in one CSV. The mode
		// is passed on to the exporter as well.
		int mode = (storage.fileExists(filename)) ? Context.MODE_APPEND : Context.MODE_PRIVATE;
		return storage.writeFile(filename, CardScanExporter.toCsv(this, mode), true);
	}

	/**
	 * Gets the card reference.
	 * 
	 * Gets the ItsoCard instance used to build the scan data during a recording 
	 * operation.
	 * 
	 * @return The ItsoCard instance used to build the recording data.
	 */
	public ItsoCard getCard()
	{
		return card;
	}

	/**
	 * Gets the recording timestamp.
	 * 
	 * Gets the time at which this manager was created, in GMT format.
	 * 
	 * @return  A String containing a timestamp in GMT format.
	 */
	public String getTimestamp()
	{
		return calendar.getTime().toGMTString();
	}

	/**
	 * Gets the LocationTracker used by the recording.
	 * 
	 * Gets a reference to the LocationTracker instance supplied to the
	 * recording manager.
	 * 
	 * @return The LocationTracker instance.
	 */
	public LocationTracker getLocation()
	{
		return location;
	}

	/**
	 * Gets the generated device ID.
	 * 
	 * Gets the current device ID. This identifier is the telephony device ID, or the
	 * ANDROID_ID secure field if no device ID is available.
	 * 
	 * @return The device ID
	 */
	public String getDeviceId()
	{
		return deviceId;
	}

	/**
	 * Writes the current scan in each format enabled in the default preferences. Both default to
	 * off when unset, and write results are ignored.
	 */
	public void startRecordings()
	{
		Boolean canRecordCsv;
		Boolean canRecordXml;
		prefs       = PreferenceManager.getDefaultSharedPreferences(activity);
		canRecordCsv = prefs.getBoolean("csv_recording enabled", false);
		canRecordXml = prefs.getBoolean("xml_recording enabled", false);

		if (canRecordCsv)
		{
			// A date-only name gives one CSV per device per day, shared by every scan that day.
			SimpleDateFormat csvDate   = new SimpleDateFormat("yyyyMMdd");
			String           filename  = deviceId + " - " +
					csvDate.format(calendar.getTime()) + ".csv";
			writeCsv(filename);
		}

		// No XML file is written for a card whose shell reports a length of zero.
		if (canRecordXml && card.getHeader().length != 0)
		{
			// kk is hour of day from 1 to 24, so midnight appears as 24. With seconds and the card
			// ISRN in the name, each scan gets its own XML file.
			SimpleDateFormat xmlDate = new SimpleDateFormat("yyyyMMddkkmmss");
			String filename = deviceId + " - " +
					card.getIsrn() + " - " +
					xmlDate.format(calendar.getTime()) + ".xml";

			writeXml(filename);
		}
	}
}
