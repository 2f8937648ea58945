/*
 * Handles the No button of a two-button CustomAlertDialog: records a declined answer, then cancels
 * the dialog.
 */
package com.drararo.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final CustomAlertDialog dialog;
	
	CancelClickListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.dialog.confirmed = false;
		dialogInterface.cancel();
	}
}
