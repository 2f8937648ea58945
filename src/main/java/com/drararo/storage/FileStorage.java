package com.drararo.storage;

import android.app.Activity;
import android.os.Environment;

import com.drararo.model.ExportFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * READS & WRITES RECORDING FILES IN THE APP'S EXTERNAL FILES DIRECTORY.
 * FILES ARE ONLY WRITTEN WHEN THE EXTERNAL FILESYSTEM IS MOUNTED.
 */
public class FileStorage 
{
	private final Activity activity;
	
	public FileStorage(Activity activityHandler)
	{
		activity = activityHandler;
	}
	
	public Boolean fileExists(String fileName)
	{
		File file = new File(activity.getExternalFilesDir(null), fileName);
			
		return file.exists();
	}
	
	public Boolean writeFile(String name, String text, Boolean append)
	{
		Boolean success = false;
		String state = Environment.getExternalStorageState();
		
		//Media is available & writeable.
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			File appFileDir = activity.getExternalFilesDir(null);
			File sessionFile = new File(appFileDir, name);
			
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sessionFile, append)))
			{
				// With append true, text is added to an existing file; with false, the file is
				// replaced. getBytes uses the platform default charset. The stream is closed even
				// when the write fails.
				bos.write((text.getBytes()));
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			catch(IOException io)
			{
				io.printStackTrace();
				return false;
			}
			
			success = true;
		}
		
		return success;
	}
	
	//Flag for whether to return exported files (true) or pending ones (false).
	public File[] listExportedFiles(final boolean getExports)
	{		
		File appFileDir = activity.getExternalFilesDir(null);
		
		List<File> indexedFiles = new ArrayList<File>();
		
		// A null directory gives an empty array, not null.
		if (appFileDir != null)
		{
			File[] listedFiles = appFileDir.listFiles();
			
			if (getExports)
			{
				for (File file : listedFiles)
				{
					//Exported files
					if (file.getName().startsWith("EXPORT"))
						indexedFiles.add(new ExportFile(file.getAbsolutePath()));
				}
			}
			else
			{
				for (File file : listedFiles)
				{
					//Pending files
					if (!file.getName().startsWith("EXPORT"))
						indexedFiles.add(new ExportFile(file.getAbsolutePath()));
				}
			}
		}
		
		File[] files = new File[indexedFiles.size()];
		
		return indexedFiles.toArray(files);
	}
}
