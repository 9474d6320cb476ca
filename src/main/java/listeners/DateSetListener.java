package listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/**
 * Writes the picked date into a field as dd/MM/yyyy (DatePicker months start at 0), e.g.
 * 5 March 2024 gives "05/03/2024".
 */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final EditText dateField;

    public DateSetListener(EditText dateField) {
        this.dateField = dateField;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Locale.ROOT keeps Latin digits whatever the device language, so the text keeps the
        // dd/MM/yyyy form that formatDate parses.
        dateField.setText(String.format(Locale.ROOT, "%02d/%02d/%04d", day, month + 1, year));
    }
}
