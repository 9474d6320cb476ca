/*
 * Lets the user pick English, Hindi or Marathi and stores the choice as a language code in private
 * preferences. Saving applies the code, finishes the screen and restarts the app. When the screen
 * opens, the stored code preselects the matching radio button.
 */
package com.fennotro.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.core.AppHelper;

public class SelectLanguage extends AppCompatActivity {

    public RadioButton rbEnglish, rbHindi, rbMarathi;
    public Button btnSave;

    /**
     * Stays "" until a stored code is read below.
     */
    public String languageCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        getSupportActionBar().setTitle(R.string.change_language);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbEnglish = (RadioButton) findViewById(R.id.rbEnglish);
        rbHindi = (RadioButton) findViewById(R.id.rbHindi);
        rbMarathi = (RadioButton) findViewById(R.id.rbMarathi);
        btnSave = (Button) findViewById(R.id.btnSave);

        SharedPreferences prefs = getSharedPreferences("language_pref", MODE_PRIVATE);
        // The contains check means a first run leaves every button unchecked rather than
        // defaulting to English. A stored code other than en, hi or mr also checks none.
        if (prefs.contains("language_code")) {
            languageCode = prefs.getString("language_code", "en");
            if (languageCode.equals("en")) {
                rbEnglish.setChecked(true);
            } else if (languageCode.equals("hi")) {
                rbHindi.setChecked(true);
            } else if (languageCode.equals("mr")) {
                rbMarathi.setChecked(true);
            }
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, the empty string is saved as the code and passed to
                // setAppLocale.
                String code = "";
                if(rbEnglish.isChecked()) {
                    code = "en";
                } else if (rbHindi.isChecked()) {
                    code = "hi";
                } else if (rbMarathi.isChecked()) {
                    code = "mr";
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language_code", code);
                // commit writes synchronously and returns only once the value is stored, so the
                // new code is saved before the locale change, finish and restart below.
                editor.commit();

                AppHelper.setAppLocale(SelectLanguage.this, code);
                AppHelper.showToast(SelectLanguage.this, getResources().getString(R.string.saved_successfully));
                // The screen is finished first, then the restart helper is called with this
                // activity as context.
                finish();
                AppHelper.restartApp(SelectLanguage.this);
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
