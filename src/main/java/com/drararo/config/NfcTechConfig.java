package com.drararo.config;

import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;

//Technologies supported by the application's NFC interface.

public class NfcTechConfig 
{
	/**
	 * Each inner array matches on its own, so a tag with either IsoDep or MifareClassic qualifies.
	 */
	public static final String[][] techLists = new String[][] 
	{ 
		new String[] { IsoDep.class.getName() },
		new String[] { MifareClassic.class.getName() }
    };
}
