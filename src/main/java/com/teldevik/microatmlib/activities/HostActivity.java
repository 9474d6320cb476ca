// Stand-in for the micro-ATM device library's host screen (the card reader is a device): it answers
// the transaction the app hands it with the result a test sets, as the library's result extras.
package com.teldevik.microatmlib.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

public class HostActivity extends AppCompatActivity {

	/** The device's answer to the next transaction (status, message, data:* extras); none: cancelled. */
	public static Intent nextResult;

	/** Sets the answer the device gives to the next transaction it is handed. */
	public static void answerNext(Intent result) {
		nextResult = result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host);
		if (nextResult != null) {
			setResult(RESULT_OK, nextResult);
			nextResult = null;
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
