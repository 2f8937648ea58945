package com.drararo.activity;

import android.content.DialogInterface;

import com.drararo.dialog.CustomAlertDialog;

/*
 * WHEN AN EXPORT CONFIRMATION POPUP IS DISMISSED CHECK WHETHER USER CONFIRMED OK.
 * IF SO TRY TO GET DROPBOX TO UPLOAD THE SELECTED FILES.
 */

class ExportDismissListener implements DialogInterface.OnDismissListener 
{
	final ExportFilesActivity exportActivity;
	final CustomAlertDialog dialog;
	
	ExportDismissListener(ExportFilesActivity activity, CustomAlertDialog dialog)
	{
		this.exportActivity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		// Dismiss also fires on cancel or back, so the upload starts only when the dialog recorded
		// confirmation. selectedFiles is read at dismiss time.
		if (this.dialog.getConfirmed())
			exportActivity.dropbox.uploadFiles(exportActivity.selectedFiles);
	}
};
