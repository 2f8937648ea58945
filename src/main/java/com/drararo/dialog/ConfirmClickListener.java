/*
 * Handles the Yes button of a CustomAlertDialog by recording confirmation; AlertDialog dismisses
 * itself after the click.
 */
package com.drararo.dialog;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final CustomAlertDialog dialog;
	
	ConfirmClickListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.dialog.confirmed = true;
	}
}
