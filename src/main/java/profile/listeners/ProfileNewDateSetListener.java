/*
 * Turns the date chosen in a DatePickerDialog into dd/MM/yyyy text and puts it into the ProfileNew
 * birth date field, with FormUtils supplying a date when parsing fails.
 */
package profile.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.ProfileNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.click.FormUtils;

public final class ProfileNewDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ProfileNew profile;

    public ProfileNewDateSetListener(ProfileNew profile) {
        this.profile = profile;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            // DatePicker months are zero-based, hence month + 1; for example, 5 January 1990
            // arrives as month 0 and becomes "5/1/1990" before parsing.
            date = sdf.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = FormUtils.fallbackDate(e);
        }
        String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
        profile.birthDateInput.setText(selectedDate);
    }
}
