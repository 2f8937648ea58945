/*
 * Lists previously exported files in a multiple-choice list and uploads the checked ones to
 * Dropbox after the user confirms. onCreate fills the adapter from FileStorage, then checks every
 * row. The Select All menu item toggles all rows on or off. Export All calls exportSelected, which
 * collects the checked files into selectedFiles and selectedCount before showing a dialog.
 */
package com.drararo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drararo.R;
import com.drararo.dialog.CustomAlertDialog;
import com.drararo.storage.DropboxUploader;
import com.drararo.storage.FileStorage;

import java.io.File;
import java.util.ArrayList;

public class ExportFilesActivity extends FragmentActivity
{
	private File[] files;
	File[] selectedFiles;
	DropboxUploader dropbox;
	private FileStorage fileStorage;
	private ListView fileList;
	/**
	 * Set only by getCheckedFiles, and read by exportSelected right after that call.
	 */
	private int selectedCount = 0;
	private ArrayAdapter adapter;
	/**
	 * True means the next toggle checks every row, false means it clears them.
	 */
	private Boolean allSelected = true;
	
	private void populateList()
	{
		for (File item : files) {
			adapter.add(item);
		}
	}
	
	private File[] getCheckedFiles()
	{
		// Reset on every call so that repeated exports do not add to an earlier count.
		selectedCount = 0;
		SparseBooleanArray checked = fileList.getCheckedItemPositions();
		
		ArrayList<File> selectedFiles = new ArrayList<File>();
		for (int i = 0; i < checked.size(); i++) 
		{
		    if (checked.valueAt(i)) 
		    {
		    	selectedFiles.add((File) fileList.getItemAtPosition(i));
		        selectedCount++;
		    }
		}

		return selectedFiles.toArray(new File[selectedFiles.size()]);
	}

	private void toggleSelectAll()
	{
		for (int i = 0; i < fileList.getCount(); i++) 
		{
				if (allSelected) {
					fileList.setItemChecked(i, true);
				} else {
					fileList.setItemChecked(i, false);
				}
		}
		
		// Flips the mode: a toggle that checked every row makes the next one clear them.
		allSelected = (allSelected) ? false : true;
	}
	
	/**
	 * Exports selected files to Dropbox.
	 * 
	 * Creates a list of selected files based on checked ListView items and asks
	 * the user to confirm the upload in a dialog.
	 * 
	 * @return Boolean True if files were selected and the confirmation dialog was shown.
	 */
	public Boolean exportSelected()
	{
		// selectedCount is only current after this call, so it must come before the check below.
		selectedFiles = getCheckedFiles();
		
		CustomAlertDialog alert = new CustomAlertDialog();
		
		Boolean result;
		if (selectedCount == 0) {
			alert.createAlert(this, "No files selected", "There are no files selected to export.").show();
			result = false;
		} else {	
			ExportDismissListener upload = new ExportDismissListener(this, alert);
			alert.setDismissListener(upload);
			// The plural suffix follows the count: 1 gives "1 file", 3 gives "3 files".
			alert.createDialog(this, "Confirm File Upload", "Are you sure you wish to upload " + 
					selectedCount + " file" + ((selectedCount > 1) ? "s" : "") + " to dropbox?", "DIALOG").show();
			result = true;
		}

		return result;
	}	

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_files);
		
		dropbox = new DropboxUploader(this);
		fileStorage = new FileStorage(this);
		// ArrayAdapter shows each File through its toString.
		adapter = new ArrayAdapter(getApplicationContext(), R.xml.simple_list_item_multiple_choice);
		files = fileStorage.listExportedFiles(false); 
		fileList = (ListView) findViewById(R.id.listView1);

		// An empty export list shows the text view instead of leaving a blank screen.
		if (files.length == 0) {
			((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
		}
		
		fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		fileList.setAdapter(adapter);
		populateList();
		// With allSelected starting true, every file starts checked and the first Select All press
		// clears them.
		toggleSelectAll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		getMenuInflater().inflate(R.menu.activity_export_files, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		
		if (item.getItemId() == R.id.exportAll)
		{
			exportSelected();	
		}
		else if (item.getItemId() == R.id.selectAll)
		{
			toggleSelectAll();
		}
		
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Called on every resume, including the first one after onCreate.
		dropbox.finishAuth();
	}
}
