package com.drararo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drararo.R;

/**
 * Creates a generic alert dialog that displays a message and has optional 
 * {@link #createAlert(Activity, String, String) default.} messages and handlers
 * for a OK & Cancel buttons.
 *
 */
public final class CustomAlertDialog {

	/**
	 * The OnDismissListener for the dialog, if any.
	 */
	private DialogInterface.OnDismissListener dismissListener;
	
	/**
	 * Keeps track of the users response to prompts to confirm an answer.
	 */
	Boolean confirmed = false;

	/**
	 * Creates an alert dialog for the given activity.
	 * 
	 * @param currentActivity The current activity.
	 * @param title The message title.
	 * @param message The message content.
	 * 
	 * @return An alert dialog with the speficied title, message and has a single
	 * confirm button.
	 */
	public AlertDialog createAlert(Activity currentActivity, String title, String message) {

		// Builds on a new CustomAlertDialog, so this object's confirmed flag and dismiss listener
		// play no part in the returned dialog.
		return new CustomAlertDialog().createDialog(currentActivity, title, message, "ALERT");
	}

	/**
	 * Creates an dialog for the given activity with custom OK and Cancel buttons.
	 * 
	 * @param activity The current activity.
	 * @param title The message title.
	 * @param message The message content.
	 * @param type ALERT for single button or DIALOG for two buttons
	 * 
	 * @return An alert dialog with the specified title, message, type, buttons and
	 * button handlers.
	 */
	public AlertDialog createDialog(Activity activity, String title, String message, String type) {

		AlertDialog alert;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A type other than ALERT or DIALOG leaves the builder empty, giving a dialog with no
		// title, message or buttons.
		if ("ALERT".equals(type)) {
			// Not cancelable, so the back key cannot close it and only a button ends it.
			builder.setMessage(message).setTitle(title).setCancelable(false).setIcon(R.drawable.ic_launcher)
					                                                        .setPositiveButton("OK", new OkClickListener(this));
		}

		else if ("DIALOG".equals(type)) {
			builder.setMessage(message).setTitle(title).setCancelable(false).setIcon(R.drawable.ic_launcher)
					                                                        .setPositiveButton("Yes", new ConfirmClickListener(this))
																			.setNegativeButton("No", new CancelClickListener(this));
		}

		alert = builder.create();

		// Attached after create so it runs when a button closes the dialog, and the listener can
		// then read getConfirmed().
		if (this.dismissListener != null) {
			alert.setOnDismissListener(this.dismissListener);
		}

		return alert;
	}
	
	/**
	 * @return True if the user has confirmed a prompt, false otherwise.
	 */
	public Boolean getConfirmed() {
		// Starts false and is changed only by the Yes and No handlers, so an OK-only alert always
		// leaves it false.
		return confirmed;
	}

	/**
	 * @param l Sets the OnDismissListener for this dialog.
	 */
	public void setDismissListener(DialogInterface.OnDismissListener l) {
		this.dismissListener = l;
	}
}
