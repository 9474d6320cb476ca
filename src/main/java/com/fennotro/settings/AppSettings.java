/*
 * Settings screen with five on/off switches, each backed by its own private SharedPreferences file
 * and boolean key. onCreate hides four cards and loads each switch's stored state or a default.
 * Only after that does it attach listeners that save the new state with commit and show an on or
 * off toast. Because loading happens before any listener exists, opening the screen neither
 * rewrites preferences nor shows toasts. The language entry opens SelectLanguage.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.sr_plus.R;

import app.core.AppHelper;

public class AppSettings extends AppCompatActivity {

    /**
     * Each switch has one file and key: imageSwitch uses image_pref/show_image, fingerprintSwitch
     * fingerprint_pref/login_using_fingerprint, loginPinSwitch login_pin_pref/login_pin, pinSwitch
     * pin_pref/validate_pin, and iftPinSwitch ift_pin_pref/ift_pin. Code that reads these settings
     * elsewhere must use the same file and key strings to see a change.
     */
    public Switch imageSwitch, fingerprintSwitch, pinSwitch, loginPinSwitch, iftPinSwitch;
    public CardView languageCard, validatePinCard, loginPinCard, iftValidatePinCard;

    /**
     * Starts SelectLanguage with no extras, leaving this activity underneath it on the back stack.
     */
    public void onChangeLanguageClick(View view) {
        startActivity(new Intent(AppSettings.this, SelectLanguage.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageSwitch = (Switch) findViewById(R.id.switchImage);
        languageCard = (CardView) findViewById(R.id.cvChangeLanguage);
        fingerprintSwitch = (Switch) findViewById(R.id.switchFingerprint);
        pinSwitch = (Switch) findViewById(R.id.switchPIN);
        validatePinCard = (CardView) findViewById(R.id.cvValidatePIN);
        loginPinSwitch = (Switch) findViewById(R.id.switchLoginPIN);
        loginPinCard = (CardView) findViewById(R.id.cvLoginPIN);
        iftValidatePinCard = (CardView) findViewById(R.id.cvIFTValidatePIN);
        iftPinSwitch = (Switch) findViewById(R.id.switchIFTValidatePIN);

        // The cards are hidden unconditionally, and the switch state below is still loaded and
        // listened to whatever their visibility.
        languageCard.setVisibility(View.GONE);
        validatePinCard.setVisibility(View.GONE);
        loginPinCard.setVisibility(View.GONE);
        iftValidatePinCard.setVisibility(View.GONE);

        final SharedPreferences imagePrefs = getSharedPreferences("image_pref", MODE_PRIVATE);
        // contains() chooses between the stored and the default state, so the false passed to
        // getBoolean is never used. With no stored key the switch shows on, but nothing is written
        // until the user toggles it.
        if (imagePrefs.contains("show_image")) {
            Boolean flag = imagePrefs.getBoolean("show_image", false);
            imageSwitch.setChecked(flag);
        } else {
            imageSwitch.setChecked(true);
        }

        final SharedPreferences fingerPrintPrefs = getSharedPreferences("fingerprint_pref", MODE_PRIVATE);
        if (fingerPrintPrefs.contains("login_using_fingerprint")) {
            Boolean flag = fingerPrintPrefs.getBoolean("login_using_fingerprint", false);
            fingerprintSwitch.setChecked(flag);
        } else {
            fingerprintSwitch.setChecked(true);
        }

        final SharedPreferences loginPINPrefs = getSharedPreferences("login_pin_pref", MODE_PRIVATE);
        if (loginPINPrefs.contains("login_pin")) {
            Boolean flag = loginPINPrefs.getBoolean("login_pin", false);
            loginPinSwitch.setChecked(flag);
        } else {
            loginPinSwitch.setChecked(true);
        }

        final SharedPreferences iftPinPrefs = getSharedPreferences("ift_pin_pref", MODE_PRIVATE);
        if (iftPinPrefs.contains("ift_pin")) {
            Boolean flag = iftPinPrefs.getBoolean("ift_pin", false);
            iftPinSwitch.setChecked(flag);
        } else {
            // Unlike the image, fingerprint and login PIN switches, this switch and the validate
            // PIN switch below default to off when no value is stored.
            iftPinSwitch.setChecked(false);
        }

        // Listeners are attached only after setChecked has run, so the initial load fires no
        // callback. Moving them above the loading code would write every preference and show a
        // toast each time the screen opens.
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = imagePrefs.edit();
                editor.putBoolean("show_image", b);
                // commit writes synchronously on the UI thread before the toast appears; b is the
                // new checked state, so turning on stores true and turning off stores false.
                editor.commit();
                if (b) {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.popup_image_is_now_on));
                } else {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.popup_image_is_now_off));
                }
            }
        });

        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = fingerPrintPrefs.edit();
                editor.putBoolean("login_using_fingerprint", b);
                editor.commit();
                if (b) {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.login_using_fingerprint_is_now_on));
                } else {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.login_using_fingerprint_is_now_off));
                }
            }
        });

        loginPinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = loginPINPrefs.edit();
                editor.putBoolean("login_pin", b);
                editor.commit();
                if (b) {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.login_pin_is_now_on));
                } else {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.login_pin_is_now_off));
                }
            }
        });

        // This preference is loaded after three listeners are already set, but they listen to
        // other switches, so setChecked on pinSwitch here triggers none of them.
        final SharedPreferences pinPrefs = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (pinPrefs.contains("validate_pin")) {
            Boolean vFlag = pinPrefs.getBoolean("validate_pin", false);
            pinSwitch.setChecked(vFlag);
        } else {
            pinSwitch.setChecked(false);
        }

        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = pinPrefs.edit();
                editor.putBoolean("validate_pin", b);
                editor.commit();
                if (b) {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });

        // Writes ift_pin with the same commit-then-toast pattern, and its toast texts are the
        // validate_pin_is_now_on and off strings it shares with pinSwitch.
        iftPinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = iftPinPrefs.edit();
                editor.putBoolean("ift_pin", b);
                editor.commit();
                if (b) {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppHelper.showToast(AppSettings.this, getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });
    }

    /**
     * Up navigation first runs onBackPressed, which by default finishes this screen, and then
     * returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
