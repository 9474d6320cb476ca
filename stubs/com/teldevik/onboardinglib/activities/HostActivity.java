// Stand-in for the Teldevik onboarding library's host screen (the provider's own KYC flow): it answers
// the onboarding the app hands it with the result a test sets (status, response, message extras).
package com.teldevik.onboardinglib.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HostActivity extends AppCompatActivity {

	/** The provider's answer to the next onboarding; none: cancelled. */
	public static Intent nextResult;

	/** Sets the answer the provider gives to the next onboarding it is handed. */
	public static void answerNext(Intent result) {
		nextResult = result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nextResult != null) {
			setResult(RESULT_OK, nextResult);
			nextResult = null;
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
