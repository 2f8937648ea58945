package com.drararo.dialog;

import android.content.DialogInterface;

/**
 * Closes an alert dialog when its OK button is clicked.
 */
class OkClickListener implements DialogInterface.OnClickListener {

	final CustomAlertDialog dialog;
	
	OkClickListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// cancel() also fires the dialog's dismiss listener; confirmed is left as it was.
		dialogInterface.cancel();
	}
}
