/*
 * Turns a date chosen in the birth-date picker into dd/MM/yyyy text and writes it into the
 * registration form's birth-date field. The form opens the picker with this listener attached.
 */
package com.fennotro.b2c;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.click.FormUtils;

/**
 * The picker calls this back once the user confirms a date. It keeps a reference to the form so it
 * can write into the form's birth-date field.
 */
public final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final UserRegistration registration;

    public BirthDateSetListener(UserRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date BirthDate;
        try {
            // DatePicker months are zero-based, so 1 is added. For 5 March 1990 the picker passes
            // 1990, 2 and 5, which builds "5/3/1990". The dd/MM/yyyy pattern accepts single-digit
            // parts.
            BirthDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // FormUtils decides what a date that fails to parse falls back to.
            BirthDate = FormUtils.handleParseException(e);
        }
        // The date is formatted again with the same pattern, which is the one the form's click
        // handler parses when it reopens the picker.
        String FormattedBirthDate = FormUtils.formatDate("dd/MM/yyyy", BirthDate);
        registration.birthDateField.setText(FormattedBirthDate);
    }
}
