package com.drararo.model;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * MODEL FOR AN EXPORTED CARD RECORDING. EXTENDS THE FILE CLASS.
 * PROVIDES MORE USER-FRIENDLY FILENAME OVERRIDES FOR THE APPLICATION STORED FILE FORMAT.
 */

public class ExportFile extends File 
{

	public ExportFile(String path) 
	{
		super(path);
	}
	
	@Override
	public String toString()
	{
		String fileName = this.getName();
		// The name must contain a "."; with none, lastIndexOf gives -1 and substring throws.
		int fFileExtensionPos = fileName.lastIndexOf(".");
		
		//Check whether it's a simple or advanced recording (full card scan) - determined by extension.
		String fileExt = fileName.substring(fFileExtensionPos, fileName.length());
		
		boolean isSimpleFormat = fileExt.equals(".csv");
		
		//Parse the recording date, which directly precedes the extension.
		SimpleDateFormat fDateFormat = null;
		String simpleDateFormat = "yyyyMMdd";
		String advancedDateFormat = "yyyyMMddkkmmss";
		
		String recordingDescription = "Full Card Scan";
		
		if (isSimpleFormat)
		{
			recordingDescription = "All Card Scans";
			fDateFormat = new SimpleDateFormat(simpleDateFormat);
			// The date sits right before the extension. For ".csv" that is 8 characters, otherwise
			// 14. With a 4-character prefix, 8 digits and ".csv", the extension is at 12 and the
			// date is taken from 4 to 12.
			fFileExtensionPos -= simpleDateFormat.length();
		}
		else
		{
			fDateFormat = new SimpleDateFormat(advancedDateFormat);
			fFileExtensionPos -= advancedDateFormat.length();
		}
		
		//For the extracted card recording date, give it a more user-friendly format!
		Date selectedDate = fDateFormat.parse(fileName.substring(fFileExtensionPos, fFileExtensionPos + fDateFormat.toPattern().length()), new ParsePosition(0));
		String processedFileName = "";
		if (isSimpleFormat)
		{
			processedFileName = recordingDescription + " taken on ";
			SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy");
			processedFileName += simpleDate.format(selectedDate);
		}
		else
		{
			processedFileName = recordingDescription + " taken at ";
			// kk is the hour 1-24, the same field as in the parse pattern.
			SimpleDateFormat advancedDate = new SimpleDateFormat("dd/MM/yyyy - kk:mm:ss");
			processedFileName += advancedDate.format(selectedDate);
			// The ISRN part is taken as the 20 characters from the first "- ". Shorter names make
			// substring throw.
			int uidPos = fileName.indexOf("- ");
			processedFileName += fileName.substring(uidPos, uidPos + 20);
		}
		
		return processedFileName;
	}
}
