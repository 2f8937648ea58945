package com.drararo.dialog;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Creates a custom preference dialog
 */
public class CustomPreferenceDialog extends DialogPreference {
	/**
	 * The context.
	 */
	private Context context;
	
	/**
	 * The dialog message textview.
	 */
	private TextView messageView;
	
	/**
	 * The dialog message.
	 */
	private Spanned message;
	
	/**
	 * The resource id for the string containing the dialog message.
	 */
	private int messageResId;
	
	public CustomPreferenceDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// A string reference read raw is "@" plus the decimal id, e.g. "@123" gives 123; the
		// attribute must be present and be a reference, or this throws.
		messageResId = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage").substring(1));
		
		// Parsed as HTML, so the string resource may carry markup such as links.
		this.message = Html.fromHtml(context.getString(messageResId));
	}

	@Override
	protected View onCreateDialogView() {
        // The ScrollView lets a long message scroll inside the dialog.
        ScrollView scroll = new ScrollView(this.context);
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        messageView = new TextView(context);
        // ALL combines the Linkify web, email, phone and map flags, so all four kinds become links.
        messageView.setAutoLinkMask(Linkify.ALL);
        messageView.setText(message);
        messageView.setTextSize(15);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                               LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layout.addView(messageView, layoutParams);
        
        scroll.addView(layout);
        
		return scroll;
	}
}
