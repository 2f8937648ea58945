package com.drararo.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * KEEPS LINKS BETWEEN THE BUNDLED HELP PAGES INSIDE THE HELP VIEW.
 * ANY OTHER LINK OPENS IN THE BROWSER.
 */

class HelpWebViewClient extends WebViewClient
{
	final UserHelpActivity activity;

	HelpWebViewClient(UserHelpActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url.startsWith("file:///android_asset/helpsite/"))
			return false;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
};
