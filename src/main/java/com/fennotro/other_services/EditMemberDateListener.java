/*
 * Takes the date chosen in a picker, normalises it to a dd/MM/yyyy string and writes it into the
 * edit-member birth date field.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.click.FormUtils;

public final class EditMemberDateListener implements DatePickerDialog.OnDateSetListener {
    public final EditMember member;

    public EditMemberDateListener(final EditMember member) {
        this.member = member;
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
        Date date;
        try {
            // monthOfYear is zero-based, so 1 is added: picking 5 March 2001 (month 2) builds
            // "5/3/2001", which parses and is reformatted below as "05/03/2001".
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } catch (final ParseException parseException) {
            // A parse failure is handed to FormUtils, and whatever date it returns is formatted
            // the same way.
            date = FormUtils.handleParseError(parseException);
        }
        final String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
        this.member.birthDateInput.setText(formattedDate);
    }
}
