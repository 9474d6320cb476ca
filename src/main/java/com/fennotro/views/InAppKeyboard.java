/*
 * Numeric keypad view that writes key presses into an InputConnection supplied by its host. Digit
 * keys commit their text, delete removes a selection or one character before the cursor, and enter
 * calls the submit listener's onRefresh. Both setInputConnection and setSubmitListener must be
 * called before any key has an effect; until then every click is ignored.
 */
package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sr_plus.R;

import app.core.Refreshable;

public class InAppKeyboard extends LinearLayout implements View.OnClickListener {
    public InputConnection inputConnection;
    public Refreshable submitListener;
    /**
     * Maps each digit button's view id to the text it types; delete and enter have no entry.
     */
    public SparseArray<String> buttonValues = new SparseArray<>();

    public InAppKeyboard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // Attaching the inflated layout to this view lets findViewById find the twelve buttons,
        // each of which then uses this view as its click listener.
        LayoutInflater.from(context).inflate(R.layout.keyboard_layout, this, true);
        ((AppCompatButton) findViewById(R.id.button_1)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_2)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_3)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_4)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_5)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_6)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_7)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_8)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_9)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_0)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.button_delete)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.button_enter)).setOnClickListener(this);
        this.buttonValues.put(R.id.button_1, "1");
        this.buttonValues.put(R.id.button_2, "2");
        this.buttonValues.put(R.id.button_3, "3");
        this.buttonValues.put(R.id.button_4, "4");
        this.buttonValues.put(R.id.button_5, "5");
        this.buttonValues.put(R.id.button_6, "6");
        this.buttonValues.put(R.id.button_7, "7");
        this.buttonValues.put(R.id.button_8, "8");
        this.buttonValues.put(R.id.button_9, "9");
        this.buttonValues.put(R.id.button_0, "0");
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        InputConnection inputConnection = this.inputConnection;
        if (inputConnection != null) {
            Refreshable refreshable = this.submitListener;
            // A missing submit listener blocks the digit and delete keys too, not only enter.
            if (refreshable == null) {
                return;
            }
            if (view.getId() == R.id.button_delete) {
                // When nothing is selected, getSelectedText gives empty or null and one character
                // before the cursor is deleted; otherwise committing an empty string replaces the
                // selection.
                if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                    this.inputConnection.deleteSurroundingText(1, 0);
                    return;
                } else {
                    this.inputConnection.commitText("", 1);
                    return;
                }
            }
            if (view.getId() == R.id.button_enter) {
                refreshable.onRefresh();
            } else {
                // Only digit buttons reach here, since delete and enter are handled above;
                // commitText with 1 leaves the cursor after the new digit.
                this.inputConnection.commitText(this.buttonValues.get(view.getId()), 1);
            }
        }
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(Refreshable refreshable) {
        this.submitListener = refreshable;
    }
}
