/*
 * Lets the user pick English, Hindi or Marathi, stores the choice as a language code in private
 * preferences, applies it through AppHelper.setAppLocale, and returns RESULT_OK to the calling
 * screen before closing.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.core.AppHelper;

public class ChooseLanguage extends AppCompatActivity {

    public RadioButton englishButton;
    public RadioButton hindiButton;
    public RadioButton marathiButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        getSupportActionBar().setTitle(R.string.select_language);
        englishButton = (RadioButton) findViewById(R.id.rbEnglish);
        hindiButton = (RadioButton) findViewById(R.id.rbHindi);
        marathiButton = (RadioButton) findViewById(R.id.rbMarathi);
        Button save = (Button) findViewById(R.id.btnSave);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no radio button is checked, the empty string is what gets stored and applied.
                String selectedLanguage = "";
                if (englishButton.isChecked()) {
                    selectedLanguage = "en";
                } else if (hindiButton.isChecked()) {
                    selectedLanguage = "hi";
                } else if (marathiButton.isChecked()) {
                    selectedLanguage = "mr";
                }
                SharedPreferences languagePref = getSharedPreferences("language_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = languagePref.edit();
                editor.putString("language_code", selectedLanguage);
                // commit writes synchronously, so the stored code is saved before the locale is
                // applied and the screen finishes.
                editor.commit();

                AppHelper.setAppLocale(ChooseLanguage.this, selectedLanguage);

                // This intent is only the result data handed back to the caller; it does not start
                // MainActivity.
                Intent intent = new Intent(ChooseLanguage.this, MainActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
