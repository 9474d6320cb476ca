/*
 * Turns the day, month and year picked in a date dialog into dd/MM/yyyy text and writes it into
 * the registration screen's birth date field.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.click.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DobDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final EkoCustomerRegistration registration;

    public DobDateSetListener(EkoCustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // The picker's month is zero-based, so one is added: picking day 5 of month 4 in 1990
            // parses the text "5/5/1990".
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // A parse failure falls back to whatever date FormUtils.defaultDate returns for the
            // exception.
            date = FormUtils.defaultDate(e);
        }
        String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
        registration.birthDateField.setText(selectedDate);
    }
}
