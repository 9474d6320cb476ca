/*
 * Turns the date chosen in the birth-date picker into dd/MM/yyyy text in the customer registration
 * form.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.click.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CustomerDateListener implements DatePickerDialog.OnDateSetListener {

    public final CustomerRegistration registration;

    public CustomerDateListener(CustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        Date date;
        try {
            // DatePicker months start at 0, hence month + 1: picking 5 January 1990 builds
            // 5/1/1990, which SimpleDateFormat parses despite the missing padding.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // A parse failure falls back to the date FormUtils.dateOnError returns.
            date = FormUtils.dateOnError(e);
        }
        String formatted = FormUtils.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(formatted);
    }
}
