/*
 * Takes the date picked in the registration date dialog, normalises it to dd/MM/yyyy and writes it
 * into the registration birth date field.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.click.FormUtils;

public final class MemberRegistrationDateListener implements DatePickerDialog.OnDateSetListener {
    public final MemberRegistration registration;

    public MemberRegistrationDateListener(final MemberRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
        Date date;
        try {
            // The zero-based month is shifted by 1: day 9, month 10, year 1995 builds "9/11/1995",
            // which is later shown as "09/11/1995".
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } catch (final ParseException parseException) {
            // A parse failure is handed to FormUtils, and the date it returns is formatted as
            // usual.
            date = FormUtils.handleParseError(parseException);
        }
        final String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
        this.registration.birthDate.setText(formattedDate);
    }
}
