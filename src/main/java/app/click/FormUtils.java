/*
 * Static helpers that move form field text into request parameter maps and intent extras and read
 * it back for checks. Every field reader goes through text, which keeps the text as typed, or
 * trimmed, which strips leading and trailing whitespace; the encrypted puts trim first and then
 * pass the result through AppHelper.encryptString. Many methods under different names do the same
 * work, so which name a caller picks changes nothing. Date helpers format with a fresh
 * SimpleDateFormat and fall back to the current time on a ParseException, and the view helpers set
 * backgrounds, coloured status text and rounded amounts.
 */
package app.click;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import app.core.AppHelper;

/**
 * Static helpers shared by the screens for reading, checking and sending form fields: field text
 * into request parameters and intent extras (as typed, trimmed, or trimmed and encrypted), length
 * and mobile-number checks, date formatting and the fallback when a picked date fails to parse.
 */
public final class FormUtils {

    /**
     * Private, so the class is never instantiated from outside; every member is static.
     */
    private FormUtils() {
    }

    /**
     * Returns the field text exactly as typed, leading and trailing spaces included; every
     * untrimmed helper below reads through here.
     */
    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * String.trim strips characters up to U+0020 at both ends, e.g. "  98765 " becomes "98765";
     * every trimmed, encrypted, length, comparison and mobile helper reads through here.
     */
    private static String trimmed(TextView view) {
        return view.getText().toString().trim();
    }

    // ---- Field text into request parameters, as typed ----

    public static void putText(TextView view, Map<String, ? super String> params, String key) {
        // Stores the untrimmed text, so "  42 " is sent with its spaces; the ? super String bound
        // lets callers pass a Map<String, String> or a Map<String, Object>, and an existing value
        // under key is replaced.
        params.put(key, text(view));
    }

    public static void putText(TextView view, Intent intent, String key) {
        // The extra is a String, so the reader must use getStringExtra under the same key.
        intent.putExtra(key, text(view));
    }

    public static void putTextParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putParam(TextView view, Map<String, ? super String> params, String key) {
        // Same effect as putText; every method in this group stores the text as typed, whatever
        // its name.
        params.put(key, text(view));
    }

    public static void putParam(TextView view, Intent intent, String key) {
        intent.putExtra(key, text(view));
    }

    public static void putFieldParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putFieldText(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putFieldValue(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putInputText(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putInputParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putViewText(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putViewTextParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putTextValue(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putTextViewText(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putTextViewParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putTextViewValue(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putEditTextParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putEditTextValue(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putLabelParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putOperatorId(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putParamFromText(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putParamFromInput(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    public static void putRequired(TextView view, Map<String, ? super String> params, String key) {
        // Stores the text as typed even when it is empty; no check is made here.
        params.put(key, text(view));
    }

    public static void addTextField(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, text(view));
    }

    // ---- Field text into request parameters, trimmed ----

    public static void putTrimmedParam(TextView view, Map<String, ? super String> params, String key) {
        // Trimmed before storing, so a field of only spaces is sent as an empty string.
        params.put(key, trimmed(view));
    }

    public static void putTrimmedParam(TextView view, Intent intent, String key) {
        // Trimmed String extra; readers use getStringExtra.
        intent.putExtra(key, trimmed(view));
    }

    public static void putTrimmedText(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, trimmed(view));
    }

    public static void putTrimmedText(TextView view, Intent intent, String key) {
        intent.putExtra(key, trimmed(view));
    }

    // ---- Field text into request parameters, trimmed and encrypted ----

    public static void putEncryptedText(TextView view, Map<String, ? super String> params, String key) {
        // Trimming happens before AppHelper.encryptString, so surrounding spaces never reach the
        // encrypted value; the other methods of this group do the same.
        params.put(key, AppHelper.encryptString(trimmed(view)));
    }

    public static void putEncryptedInput(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, AppHelper.encryptString(trimmed(view)));
    }

    public static void putEncrypted(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, AppHelper.encryptString(trimmed(view)));
    }

    public static void putEncryptedLabel(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, AppHelper.encryptString(trimmed(view)));
    }

    public static void putEncodedText(TextView view, Map<String, ? super String> params, String key) {
        // Passes the trimmed text through AppHelper.encryptString, the same as putEncryptedText.
        params.put(key, AppHelper.encryptString(trimmed(view)));
    }

    // ---- Field text into intent extras ----

    public static void putTextExtra(TextView view, Intent intent, String name) {
        // Stores the untrimmed text as a String extra; putTrimmedExtra is the trimmed form.
        intent.putExtra(name, text(view));
    }

    public static void addTextExtra(TextView view, Intent intent, String name) {
        intent.putExtra(name, text(view));
    }

    public static void addTransitionExtra(TextView view, Intent intent, String name) {
        intent.putExtra(name, text(view));
    }

    /**
     * Stores the amount as its raw String text, spaces included, not as a number.
     */
    public static void putAmount(TextView view, Intent intent, String name) {
        intent.putExtra(name, text(view));
    }

    public static void putExtraFromText(TextView view, Intent intent, String name) {
        intent.putExtra(name, text(view));
    }

    public static void putExtraText(TextView view, Intent intent, String name) {
        intent.putExtra(name, text(view));
    }

    public static void putTrimmedExtra(TextView view, Intent intent, String name) {
        // Trimmed, e.g. " 500 " is stored as "500".
        intent.putExtra(name, trimmed(view));
    }

    /**
     * Puts the service id as text under idKey and the service name's string resource id under
     * nameKey, the form SelectOperatorNew and Service read back.
     */
    public static void putIdAndName(int serviceId, Intent intent, String idKey, String nameKey, int nameRes) {
        // The id goes as a String, e.g. 5 becomes "5", while nameRes goes as an int, so readers
        // need getStringExtra and getIntExtra respectively.
        intent.putExtra(idKey, String.valueOf(serviceId));
        intent.putExtra(nameKey, nameRes);
    }

    public static void putServiceExtras(int serviceId, Intent intent, String idKey, String nameKey, int nameRes) {
        putIdAndName(serviceId, intent, idKey, nameKey, nameRes);
    }

    /**
     * Returns defaultValue when the extra is absent.
     */
    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        return intent.getBooleanExtra(name, defaultValue);
    }

    /**
     * Same as getBooleanExtra, as is booleanExtra below.
     */
    public static boolean readBooleanExtra(Intent intent, String name, boolean defaultValue) {
        return intent.getBooleanExtra(name, defaultValue);
    }

    public static boolean booleanExtra(Intent intent, String name, boolean defaultValue) {
        return intent.getBooleanExtra(name, defaultValue);
    }

    // ---- Reading field text (trimmed) ----

    public static String getText(TextView view) {
        // Every getter in this group returns the same trimmed text.
        return trimmed(view);
    }

    public static String getTextValue(TextView view) {
        return trimmed(view);
    }

    public static String getTrimmedText(TextView view) {
        return trimmed(view);
    }

    public static String getInputText(TextView view) {
        return trimmed(view);
    }

    public static String getNumber(TextView view) {
        return trimmed(view);
    }

    public static String readText(TextView view) {
        return trimmed(view);
    }

    public static String textOf(TextView view) {
        return trimmed(view);
    }

    public static String trimmedText(TextView view) {
        return trimmed(view);
    }

    // ---- Lengths, counted on the trimmed text so surrounding spaces never count ----

    public static int getLength(TextView view) {
        // Counts chars of the trimmed text, e.g. " 98765 43210 " gives 11 because the inner space
        // stays.
        return trimmed(view).length();
    }

    public static int getTextLength(TextView view) {
        return trimmed(view).length();
    }

    public static int textLength(TextView view) {
        return trimmed(view).length();
    }

    public static int inputLength(TextView view) {
        return trimmed(view).length();
    }

    public static int trimmedLength(TextView view) {
        return trimmed(view).length();
    }

    /**
     * Counts characters, not digits: a trimmed "98-765" gives 6.
     */
    public static int getMobileLength(TextView view) {
        return trimmed(view).length();
    }

    public static int getDigitCount(TextView view) {
        return trimmed(view).length();
    }

    // ---- Comparing the trimmed text, e.g. with "" for an empty-field check ----

    public static boolean isEmpty(TextView view, String text) {
        // With text "" this is true for an empty field and for one holding only spaces; a null
        // text gives false, since String.equals(null) is false.
        return trimmed(view).equals(text);
    }

    public static boolean isEmptyText(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    public static boolean isTextEmpty(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    public static boolean isFieldEmpty(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    /**
     * Exact, case-sensitive comparison with the trimmed text: " OK " equals "OK" but not "ok".
     */
    public static boolean isTextEqual(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    public static boolean isTextEqualTo(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    public static boolean textEquals(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    public static boolean inputEquals(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    public static boolean matchesText(TextView view, String text) {
        return trimmed(view).equals(text);
    }

    // ---- Mobile number checks on the trimmed text (ten digits starting with 6 to 9) ----

    public static boolean isValidMobile(TextView view) {
        // The check runs on the trimmed text, so a number typed with surrounding spaces can still
        // pass.
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isValidMobileNumber(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isValidMobileInput(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isValidMobilePrefix(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isValidNumber(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    /**
     * Calls the same mobile-number check as isValidMobile, not a general digit test.
     */
    public static boolean isNumeric(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isPhoneFormat(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isPhoneFormatValid(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    public static boolean isMobileFormatValid(TextView view) {
        return AppHelper.isValidMobile(trimmed(view));
    }

    // ---- Dates ----

    public static String formatDate(String pattern, Date date) {
        // A new SimpleDateFormat per call uses the default locale and shares no state between
        // threads; e.g. "dd-MM-yyyy" gives day, month and four-digit year separated by dashes.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Used where a picked or stored date fails to parse: the error is printed and today's date
     * stands in, so the caller still has a date to format or to open a picker on.
     */
    public static Date fallbackDate(ParseException e) {
        // The exception is printed and swallowed, so callers cannot tell a fallback date from a
        // parsed one.
        e.printStackTrace();
        // new Date() carries the current time of day too, not midnight, so a later comparison
        // against a date-only value may differ.
        return new Date();
    }

    public static Date getFallbackDate(ParseException e) {
        // Same result as fallbackDate; each of the following ParseException handlers delegates to
        // it.
        return fallbackDate(e);
    }

    public static Date toFallbackDate(ParseException e) {
        return fallbackDate(e);
    }

    public static Date defaultDate(ParseException e) {
        return fallbackDate(e);
    }

    public static Date getDefaultDate(ParseException e) {
        return fallbackDate(e);
    }

    public static Date dateOnError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date getDateOnError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date dateOnParseError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date onDateParseError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date onParseError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date handleParseError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date handleParseException(ParseException e) {
        return fallbackDate(e);
    }

    public static Date handleDateParseError(ParseException e) {
        return fallbackDate(e);
    }

    public static Date toDate(ParseException e) {
        return fallbackDate(e);
    }

    /**
     * Caps the picker at the current moment, so future dates cannot be chosen, then shows it.
     */
    public static void setMaxDateAndShow(DatePicker datePicker, DatePickerDialog dialog) {
        // The limit is set before show, so the first display is already capped; it is the moment
        // of this call, not of the tap.
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    // ---- Strings ----

    public static String concat(String a, Object b) {
        // String concatenation turns a null b into "null", e.g. concat("ID", null) gives "IDnull".
        return a + b;
    }

    public static String concatWithSuffix(String a, String suffix) {
        // No separator is added between a and suffix.
        return a + suffix;
    }

    /**
     * Plain prefix + name with no separator, e.g. "img_" and "a.jpg" give "img_a.jpg".
     */
    public static String buildFileName(String prefix, String name) {
        return prefix + name;
    }

    /**
     * Appends to the caller's builder, so earlier content stays in front.
     */
    public static String appendString(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        // Returns the whole builder, e.g. a builder holding "ID:" with "12" and "34" gives
        // "ID:1234", and the builder keeps that content.
        return sb.toString();
    }

    public static String appendStrings(StringBuilder sb, String a, String b) {
        // Forwards to appendString, so the same builder is modified.
        return appendString(sb, a, b);
    }

    // ---- Views ----

    public static void setViewBackground(Context context, int drawableRes, Resources.Theme theme, View view) {
        // The theme resolves theme attributes inside the drawable; ResourcesCompat.getDrawable
        // accepts a null theme.
        view.setBackground(ResourcesCompat.getDrawable(context.getResources(), drawableRes, theme));
    }

    /**
     * Shows a status: the text from textRes in the colour colorRes.
     */
    public static void setStatusLabel(Context context, int colorRes, TextView view, int textRes) {
        // colorRes is a colour resource resolved through ContextCompat, not a colour value.
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        view.setText(textRes);
    }

    /**
     * Forwards to setStatusLabel, so the colour is set before the text.
     */
    public static void setColoredText(Context context, int colorRes, TextView view, int textRes) {
        setStatusLabel(context, colorRes, view, textRes);
    }

    /**
     * Shows the amount rounded to scale decimals, e.g. 12.345 with 2 and HALF_UP as "12.35".
     */
    public static void setScaledValue(BigDecimal value, int scale, RoundingMode mode, TextView view) {
        // setScale with RoundingMode.UNNECESSARY throws ArithmeticException when rounding is
        // needed, e.g. 1.5 to scale 0.
        view.setText(value.setScale(scale, mode).toString());
    }
}
