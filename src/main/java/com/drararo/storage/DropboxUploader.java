package com.drararo.storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.drararo.config.DropboxConfig;

import java.io.File;

/*
 * MANAGES CONNECTION TO DROPBOX & UPLOADING FILES.
 * USES DROPBOX SDK AND KEEPS A PAIR OF TOKEN KEYS TO ALLOW IT TO CONNECT TO USER'S DROPBOX.
 * 
 * >>>UPLOAD TASK PERFORMED ASYNCHRONOUSLY TO PREVENT FREEZING OF UI.<<<
 */

public class DropboxUploader 
{
	//Keys for establishing an application dropbox 'access pair'.
	private AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
	private AndroidAuthSession webAuthSession;
	DropboxAPI<AndroidAuthSession> dropboxApi;
	File[] filesToUpload;
	
	/**
	 * Set when web auth is started here or by UploadTask after an unlink. finishAuth does nothing
	 * unless it is set.
	 */
	Boolean needsAuth = false;
	File[] exportedFiles;
	Activity activity;
	
	//For saving keys to access user's dropbox account.
	private SharedPreferences prefs;
	
	/* UPLOAD PROGRESS OBJECTS */
	static ProgressDialog progressDialog;
	/**
	 * The static dialog is shared with ProgressHandler and UploadTask. Each new uploader replaces
	 * it through initProgressDialog.
	 */
	static Handler progressHandler = new ProgressHandler();
	
	public DropboxUploader(Activity activityHandler)
	{
		webAuthSession = new AndroidAuthSession(appKeyPair, DropboxConfig.appFolderAccess);
		dropboxApi = new DropboxAPI<AndroidAuthSession>(webAuthSession);
		activity = activityHandler;
		filesToUpload = null;
		
		//Grab local storage reference for storing auth info!
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		initProgressDialog();
	}
	
	/* 
	 * HELPER METHODS FOR STORING & LOADING DROPBOX API TOKEN INFORMATION
	 */
	
	private void storeTokens(String key, String secret) 
	{
		//Save auth tokens.
	    SharedPreferences.Editor edit = prefs.edit();
	    // These keys must match the ones read back in loadStoredSession.
	    edit.putString("TOKEN_KEY", key);
	    edit.putString("TOKEN_SECRET", secret);
	    edit.commit();
	}
	
	private AccessTokenPair loadStoredSession()
	{
		//Try to retrieve auth token and pass it to dropbox api.
		
		String tokKey = prefs.getString("TOKEN_KEY", "");
		String tokSecret = prefs.getString("TOKEN_SECRET", "");
		
		// Both values must be non-empty. If either is missing, the tokens count as absent and web
		// auth starts again.
		if (!tokKey.isEmpty() && !tokSecret.isEmpty())
			return new AccessTokenPair(tokKey, tokSecret);
		else
			return null;
	}
	
	private void startUpload(File[] uploadFiles)
	{
		// Max is the file count, so progress is measured per file.
		progressDialog.setMax(filesToUpload.length);
		progressDialog.show();
		
		//Start a thread to upload file(s).
		UploadTask task = new UploadTask(this);
		task.execute(filesToUpload);
	}
	
	/*
	 * PRE-UPLOAD TASK SETUP - INITIALIZE PROGRESS DIALOG
	 */
	
	public void initProgressDialog()
	{
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be dismissed by the user while files upload. UploadTask dismisses it
		// when done.
		progressDialog.setCancelable(false);
	}
	
	/*
	 * IF THERE ARE STORED TOKENS THEN USE THEM ELSE RE-AUTHENTICATE VIA WEBPAGE.
	 */
	
	public void uploadFiles(File[] fileToUpload)
	{
		filesToUpload = fileToUpload;
		String title = "Uploading ";
		// One file gives "Uploading file to Dropbox..", and three give "files". Zero also reads
		// "file".
		title += filesToUpload.length > 1 ? "files" : "file";
		title += " to Dropbox..";
		
		progressDialog.setMessage(title);
		
		//Try to grab stored auth tokens.
		AccessTokenPair session = loadStoredSession();
		
		// No upload starts here. filesToUpload and needsAuth are kept so finishAuth can resume
		// once the user returns from web auth.
		if (session == null) //No stored tokens.
		{
			
			//Start web authentication.
			dropboxApi.getSession().startAuthentication(activity);
			needsAuth = true;
		}
		else
		{
			dropboxApi.getSession().setAccessTokenPair(session);
			startUpload(fileToUpload);
		}
	}
	
	/*
	 * USER AUTHENTICATED VIA WEBSITE, NOW FINISH OFF THE AUTH PROCESS & START UPLOADING FILES.
	 */
	
	public void finishAuth()
	{
		if (needsAuth && dropboxApi.getSession().authenticationSuccessful())
		{
			try 
			{
				// Retrieve the credentials & store them - used for next session.
				dropboxApi.getSession().finishAuthentication();
				AccessTokenPair tokens = dropboxApi.getSession().getAccessTokenPair();
				
				// Storing the tokens lets the next uploadFiles skip web auth.
				storeTokens(tokens.key, tokens.secret);
				startUpload(filesToUpload);
				
			} catch (IllegalStateException e)
			{
				// Only a log entry is made here. No upload starts and the progress dialog is not
				// shown.
				Log.i("DbAuthLog", "Error authenticating", e);
			}
		}
	}
}
