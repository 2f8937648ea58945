/*
 * Shows the help pages bundled with the app in a WebView with JavaScript enabled, and attaches a
 * HelpWebViewClient built with this activity.
 */
package com.drararo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.drararo.R;

public class UserHelpActivity extends Activity 
{
	private WebView helpView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_help);
	    
		helpView = (WebView) findViewById(R.id.webkit);
		helpView.getSettings().setJavaScriptEnabled(true);
		helpView.loadUrl("file:///android_asset/helpsite/index.html");
		
		helpView.setWebViewClient(new HelpWebViewClient(this));
	}
}
