package com.drararo.activity;

import android.content.Context;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Vibrator;

import com.welvimex.card.ItsoCard;
import com.drararo.recording.RecordingManager;

/*
 * SINGLE ASYNCHRONOUS THREAD TO READ THE DATA FROM THE CARD.
 * CONNECTS TO THE CARD & RETURNS A CARD OBJECT CONTAINING THE DATA.
 */

class TagReadTask extends AsyncTask<Tag, Void, ItsoCard> 
{
	final ScanTagActivity activity;
	
	TagReadTask(ScanTagActivity activity)
	{
		this.activity = activity;
	}
	
	protected ItsoCard readCard(Tag... tag)
	{ 
		// Runs in doInBackground, off the UI thread. Only the first tag passed is read.
		return ItsoCard.readCard(tag[0]); 
	}
	
	protected void showResult(ItsoCard result)
	{
		// Runs on the UI thread via onPostExecute, so views can be updated. Null is passed on as
		// well.
		activity.showCard(result);
		
		//Vibrate phone upon card read!
		if (result != null)
		{
			Vibrator vibro = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibro.vibrate(500);
			
			//Start a card recording session.
			activity.session = new RecordingManager(result, activity.locationTracker, activity);
			activity.session.startRecordings();
		}
	}
	
	@Override
	protected ItsoCard doInBackground(Tag[] t) 
	{
		return readCard(t);
	}
	
	@Override
	protected void onPostExecute(ItsoCard result)
	{
		showResult(result);
	}
};
