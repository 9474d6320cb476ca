/*
 * Date-picker callback for the insurance form. It turns the picked year, month and day into a
 * dd/MM/yyyy string and writes it into the Insurance screen's birthDateInput.
 */
package app.plans;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.click.FormUtils;
import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class InsuranceDateListener implements DatePickerDialog.OnDateSetListener { public final Insurance insurance;

    public InsuranceDateListener(Insurance insurance) {
        this.insurance = insurance;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, so 1 is added. Day 5 with month index 2 builds "5/3/"
        // followed by the year.
        String selectedDate = day + "/" + (month + 1) + "/" + year;
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // The unpadded string is parsed into a Date and formatted again with the same pattern
            // by FormUtils.formatDate.
            date = sdf.parse(selectedDate);
        } catch (ParseException e) {
            // On a parse failure the Date comes from FormUtils.toFallbackDate, so the field is
            // still filled.
            date = FormUtils.toFallbackDate(e);
        }
        String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
        insurance.birthDateInput.setText(formattedDate);
    }
}
