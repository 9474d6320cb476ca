/*
 * Turns the day, month and year picked in the payment date dialog into a dd/MM/yyyy string and
 * writes it into the fund request form's paymentDateInput.
 */
package app.wallet.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.wallet.FundRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.click.FormUtils;

/**
 * Ödeme tarihi seçicisinin sonucunu işler: "gün/AY/yıl" dizgesini {@code dd/MM/yyyy} biçimine
 * çevirip {@link FundRequest} içindeki tarih girdisine yazar.
 */
public final class FundRequestDateListener implements DatePickerDialog.OnDateSetListener {

    public final FundRequest request;

    public FundRequestDateListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int date) {
        Date d1;
        try {
            // DatePicker months are zero-based, hence the +1. Day and month are not zero-padded
            // here, which SimpleDateFormat parsing still accepts.
            String dateString = date + "/" + (month + 1) + "/" + year;
            d1 = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
        } catch (ParseException e) {
            d1 = FormUtils.onDateParseError(e);
        }
        String dateFormat = "dd/MM/yyyy";
        String date1 = FormUtils.formatDate(dateFormat, d1);
        request.paymentDateInput.setText(date1);
    }
}
