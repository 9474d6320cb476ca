// Stand-in for the micro-ATM device library's host screen (the card reader is a device): it answers
// the transaction the app hands it with the result a test sets, as the library's result extras, and
// as the provider does, reports the transaction to the app's server (the stand-in's MATM_CALLBACK).
package com.teldevik.microatmlib.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import core.ApiUrls;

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
		// Each answer serves one transaction. It is cleared after use, so a later launch without
		// answerNext is cancelled and nothing is reported.
		if (nextResult != null) {
			report(getIntent(), nextResult);
			setResult(RESULT_OK, nextResult);
			nextResult = null;
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Posts the request's extras and the answer's (without "data:") to the server, off the main thread. */
	private static void report(Intent request, Intent result) {
		StringBuilder form = new StringBuilder();
		// Request extras come first, then the answer's, so a key present in both appears twice in
		// the form.
		for (Intent in : new Intent[]{request, result}) {
			Bundle extras = in.getExtras();
			if (extras == null) continue;
			for (String k : extras.keySet()) {
				try {
					// Only the "data:" text is removed from keys. Values go through
					// String.valueOf, so a null extra is sent as "null". An entry that fails to
					// encode is skipped.
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(k.replace("data:", ""), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(extras.get(k)), "UTF-8"));
				} catch (Exception ignored) {
				}
			}
		}
		// Android forbids network I/O on the main thread. Any failure here is dropped and cannot
		// change the result already set.
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.baseUrl + "MATM_CALLBACK").openConnection();
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
				// Reading the response completes the request; its body is not used.
				c.getInputStream().close();
			} catch (Exception ignored) {
			}
		}).start();
	}
}
