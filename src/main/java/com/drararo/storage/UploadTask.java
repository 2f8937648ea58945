package com.drararo.storage;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * ASYNCHRONOUS TASK THAT UPLOADS THE SELECTED FILES TO DROPBOX.
 * REPORTS PROGRESS & RENAMES THE UPLOADED FILES AS EXPORTED.
 */

class UploadTask extends AsyncTask<File[], Integer, Boolean>
{
	final DropboxUploader uploader;
	
	UploadTask(DropboxUploader uploader)
	{
		this.uploader = uploader;
	}
	
	/*
	 * UPLOAD A SINGLE FILE TO DROPBOX - RETURNS FALSE ON FAILURE (e.g. User unlinked app, upload error).
	 */
	
	protected Boolean uploadFile(File fileUpload)
	{
		// Returns true only after the upload call completes. Every failure path falls through to
		// false.
		FileInputStream inFile = null;
		
		try 
		{
			inFile = new FileInputStream(fileUpload);
			Log.i("DbLog", "The uploaded file's rev is: " + uploader.dropboxApi.putFile("/" + fileUpload.getName(), inFile, fileUpload.length(), null, null).rev);
			return true;
		} 
		catch(DropboxUnlinkedException e)
		{
			Log.e("DbException", "User has unlinked.");
			// User has unlinked, ask them to link again here.
			uploader.dropboxApi.getSession().startAuthentication(uploader.activity);
			uploader.needsAuth = true;
		}
		catch(DropboxException e)
		{
			Log.e("DbException", "Error occurred during file upload.");
		}
		catch(FileNotFoundException e)
		{
			Log.e("DbException", "File not found.");
		}
		finally
		{
			// The stream is closed on every path. Errors on close are ignored because the result
			// is already decided.
			if (inFile != null)
			{
				try 
				{
					inFile.close();
				}
				catch(IOException i) {} //Doing nothing.
			}
		}
		
		return false;
	}
	
	protected Boolean uploadAll(File[]... fileToUpload)
	{
		Boolean allUploaded = false;
		
		if (uploader.filesToUpload != null)
		{
			// Sized to all selected files. Entries for files not uploaded stay null, and
			// onUploadDone skips them.
			uploader.exportedFiles = new File[uploader.filesToUpload.length];
			
			for(int index = 0; index < fileToUpload[0].length; index++)
			{
				//Upload a single selected file.
				allUploaded = uploadFile(fileToUpload[0][index]);
				
				// Stops at the first failure. With 3 files and the second failing, only the first
				// is recorded and the third is not attempted.
				if (!allUploaded) 
					return allUploaded;
				else
				{
					uploader.exportedFiles[index] = fileToUpload[0][index];
					// Publishes the 0-based index of the file just uploaded.
					publishProgress(index);
				}
			}
		}
		
		// An empty selection returns false, which shows the "unsuccessful" message.
		return allUploaded;
	}
	
	protected void onUploadDone(Boolean upload)
	{
		super.onPostExecute(upload);
		
		DropboxUploader.progressDialog.dismiss();
		
		//Rename successfully exported files.
		for(File uploadedFile : uploader.exportedFiles )
		{
			if (uploadedFile != null)
				uploadedFile.renameTo(new File(uploadedFile.getParent() + "/" + "EXPORTED - " + uploadedFile.getName()));
		}
		
		//Announcing result of upload to user.
		if (upload)
			Toast.makeText(uploader.activity, "Upload successful!", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(uploader.activity, "Upload unsuccessful - Please try again.", Toast.LENGTH_LONG).show();
		
		// The activity closes whatever the outcome.
		uploader.activity.finish(); //Back in user hands.
	}
	
	protected void onUploadProgress(Integer... progress)
	{
		//Requested to update progress - pass into message and send as needed.
		super.onProgressUpdate(progress);
		
		Message m = DropboxUploader.progressHandler.obtainMessage();
		m.arg1 = progress[0];
		DropboxUploader.progressHandler.sendMessage(m);
	}
	
	@Override
	protected Boolean doInBackground(File[]... params) 
	{
		return uploadAll(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		onUploadDone(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		onUploadProgress(progress);
	}
};
