package com.drararo.storage;

import android.os.Handler;
import android.os.Message;

/*
 * WHEN PROGRESS BAR NEEDS UPDATING TO REFLECT UPLOAD PROGRESS.
 */

final class ProgressHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		// arg1 carries the value sent by UploadTask.onUploadProgress.
		int value = msg.arg1;
		DropboxUploader.progressDialog.setProgress(value);
	}
};
