package com.drararo.activity;

import android.view.View;
import android.widget.AdapterView;

import com.welvimex.card.TicketRecord;
import com.drararo.dialog.CustomAlertDialog;

/*
 * LISTEN FOR LIST CLICK EVENTS - WHEN PRODUCT CLICKED, A POPUP DIALOG SHOWS MORE INFORMATION.
 */

class ProductClickListener implements AdapterView.OnItemClickListener
{
	final ScanTagActivity activity;
	
	ProductClickListener(ScanTagActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id)
	{
		// Items are the TicketRecords added in showCard, so the cast holds. pos counts only active
		// products.
		TicketRecord rec = (TicketRecord) activity.listView.getItemAtPosition(pos);
		new CustomAlertDialog().createAlert(activity.activity, "Product Details : ", rec.describe()).show();
	}
};
