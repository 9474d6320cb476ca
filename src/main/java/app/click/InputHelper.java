/*
 * Stateless static helpers for the listeners and screens. They read trimmed text from views and
 * compare it with given strings or string resources. They also copy field text into request maps
 * and intent extras, build strings, and cap a date picker at the current moment. Many methods are
 * aliases that only delegate to textEquals or trimmedText, so a change there reaches every alias.
 * The class has no fields, so calls may come in any order.
 */
package app.click;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.AppHelper;

public final class InputHelper {

    /**
     * Leading and trailing whitespace is removed before AppHelper.isValidMobile sees the text.
     */
    public static boolean isTextValid(TextInputEditText et) {
        return AppHelper.isValidMobile(et.getText().toString().trim());
    }

    /**
     * The comparison is exact and case-sensitive against the resource resolved in the context's
     * current configuration. text must not be null, because equals is called on it.
     */
    public static boolean matchesResource(Context activity, int id, String text) {
        return text.equals(activity.getResources().getString(id));
    }

    /**
     * Same comparison for callers that hold a Fragment. The androidx Fragment.getResources throws
     * IllegalStateException when the fragment is not attached.
     */
    public static boolean matchesReportResource(Fragment fragment, int id, String text) {
        return text.equals(fragment.getResources().getString(id));
    }

    /**
     * Counts characters after trimming, so "  1234 " gives 4. Spaces inside the code still count.
     */
    public static int getOtpLength(OtpView view) {
        return view.getText().toString().trim().length();
    }

    /**
     * initialCapacity only presizes the buffer and never changes the result. For example, (16,
     * "id", 7) gives "id7", and a null prefix is appended as "null".
     */
    public static String concatStringInt(int initialCapacity, String prefix, int value) {
        return new StringBuilder(initialCapacity).append(prefix).append(value).toString();
    }

    /**
     * Joins the three strings in order, so ("a", "b", "c") gives "abc". The capacity argument only
     * presizes the buffer.
     */
    public static String concatFourStrings(int initialCapacity, String s1, String s2, String s3) {
        return new StringBuilder(initialCapacity).append(s1).append(s2).append(s3).toString();
    }

    // Stores the encrypted trimmed text under the key and returns the encrypted value.
    public static String putEncryptedText(TextInputEditText et, HashMap<String, String> map,
                                          String key, String value) {
        // The two encryptions are independent. The field's text goes into the map, while value is
        // encrypted and handed back without being stored.
        map.put(key, AppHelper.encryptString(et.getText().toString().trim()));
        return AppHelper.encryptString(value);
    }

    public static String concatStringInt(String prefix, int value) {
        // ("page", 3) gives "page3", the same result as the capacity overload.
        return prefix + value;
    }

    public static String concatStringIntStringInt(String s1, int v1, String s2, int v2) {
        // ("x", 1, "y", 2) gives "x1y2". A null string part becomes "null".
        return s1 + v1 + s2 + v2;
    }

    public static String concatStringLongString(String s1, long v, String s2) {
        return s1 + v + s2;
    }

    public static String concatThreeStrings(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    /**
     * Appends to the caller's builder, so text already in it is part of the result and the builder
     * keeps the new text. A builder holding "x" plus "a", "b", "c" returns "xabc".
     */
    public static String appendAllAndBuild(StringBuilder sb, String s1, String s2, String s3) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        return sb.toString();
    }

    /**
     * The builderOf overloads return a new builder for further appending. For example, ("n=", 5,
     * ";") holds "n=5;".
     */
    public static StringBuilder builderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderOf(String s1, int value, String s2) {
        return new StringBuilder().append(s1).append(value).append(s2);
    }

    public static StringBuilder builderOf(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static StringBuilder builderOf(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3);
    }

    /**
     * The limit is the clock at call time, and the open dialog keeps that limit; showDatePicker
     * below does the same steps.
     */
    public static void setMaxDateAndShow(DatePicker datePicker, DatePickerDialog dialog) {
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public static void putTrimmedExtra(EditText et, Intent intent, String name) {
        intent.putExtra(name, et.getText().toString().trim());
    }

    /**
     * Adds the resolved text, not the id, so the list holds the strings of the current locale.
     */
    public static void addStringResource(Context activity, int id,
                                         ArrayList<String> list) {
        list.add(activity.getResources().getString(id));
    }

    /**
     * Changes sb in place and returns nothing. ("a", '-', "b") appends "a-b".
     */
    public static void appendWithChar(StringBuilder sb, String a, char c, String b) {
        sb.append(a);
        sb.append(c);
        sb.append(b);
    }

    /**
     * Appends the four strings in order. The caller reads the result from sb.
     */
    public static void appendFourStrings(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static String getTrimmedText(AutoCompleteTextView view) {
        return view.getText().toString().trim();
    }

    public static String getTrimmedText(TextInputEditText et) {
        return et.getText().toString().trim();
    }

    public static String getTrimmedText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Compares after trimming, so " 12 " equals "12". A null text gives false, because
     * equals(null) is false.
     */
    public static boolean trimmedTextEquals(AutoCompleteTextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    public static boolean trimmedTextEquals(EditText et, String text) {
        return et.getText().toString().trim().equals(text);
    }

    public static boolean trimmedTextEquals(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    /**
     * Linear mapping: (5, 2, 3, 1) gives (5 - 2) * 3 + 1 = 10. A value equal to origin always
     * yields offset.
     */
    public static float scaleAndOffset(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    // ---- Comparing the trimmed text, e.g. with "" for an empty-field check ----

    public static boolean textEquals(TextView view, String text) {
        // Text made only of whitespace trims to "", so "   " counts as empty. The eleven methods
        // below all delegate here, so changing this rule changes every one of them.
        return view.getText().toString().trim().equals(text);
    }

    public static boolean editTextEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean autoCompleteTextEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean dropDownTextEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean fieldEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean inputEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean isInputEqual(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean isTextEqual(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean labelEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean selectionEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean textViewEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean viewTextEquals(TextView view, String text) {
        return textEquals(view, text);
    }

    // ---- Reading the trimmed text ----

    public static String trimmedText(TextView view) {
        // The aliases below call this, and so do trimmedLength, isValidMobileNumber,
        // putTrimmedParam, putEncodedParam and putTrimmedText.
        return view.getText().toString().trim();
    }

    public static String getInputText(TextView view) {
        return trimmedText(view);
    }

    public static String getViewText(TextView view) {
        return trimmedText(view);
    }

    public static String getLabelText(TextView view) {
        return trimmedText(view);
    }

    public static String getTextString(TextView view) {
        return trimmedText(view);
    }

    public static String getDropdownText(TextView view) {
        return trimmedText(view);
    }

    public static String getAutoCompleteTrimmedText(TextView view) {
        return trimmedText(view);
    }

    public static String getTrimmedAutoCompleteText(TextView view) {
        return trimmedText(view);
    }

    public static String selectionText(TextView view) {
        return trimmedText(view);
    }

    public static int trimmedLength(TextView view) {
        // "  abc " gives 3.
        return trimmedText(view).length();
    }

    /**
     * Ten digits starting with 6 to 9, checked on the trimmed text.
     */
    public static boolean isValidMobileNumber(TextView view) {
        return AppHelper.isValidMobile(trimmedText(view));
    }

    // ---- Field text into request parameters and intent extras ----

    public static void putFieldParam(TextView view, Map<String, ? super String> params, String key) {
        // Stores the raw text with its spaces, unlike putTrimmedParam. The wildcard type also
        // accepts maps such as Map<String, Object>.
        params.put(key, view.getText().toString());
    }

    public static void putTrimmedParam(TextView view, Map<String, ? super String> params, String key) {
        params.put(key, trimmedText(view));
    }

    /**
     * Stores the encrypted trimmed text under key and returns the encrypted nextKey, so calls can
     * be chained field after field.
     */
    public static String putEncodedParam(TextView view, Map<String, ? super String> params, String key, String nextKey) {
        params.put(key, AppHelper.encryptString(trimmedText(view)));
        return AppHelper.encryptString(nextKey);
    }

    public static void putTextExtra(TextView view, Intent intent, String name) {
        // These three methods store the untrimmed text; putTrimmedText below is the trimmed
        // variant.
        intent.putExtra(name, view.getText().toString());
    }

    public static void putExtraFromInput(TextView view, Intent intent, String name) {
        intent.putExtra(name, view.getText().toString());
    }

    public static void putFieldExtra(TextView view, Intent intent, String name) {
        intent.putExtra(name, view.getText().toString());
    }

    public static void putTrimmedText(TextView view, Intent intent, String name) {
        intent.putExtra(name, trimmedText(view));
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        // Returns defaultValue when the intent has no extra under that name.
        return intent.getBooleanExtra(name, defaultValue);
    }

    // ---- Builders ----

    public static StringBuilder buildStringBuilder(String s) {
        // Each builder helper returns a new builder, so no two callers ever share one.
        return new StringBuilder().append(s);
    }

    public static StringBuilder buildStringBuilder(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static StringBuilder stringBuilderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder joinToBuilder(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    /**
     * Same steps as appendWithChar: ("a", '/', "b") appends "a/b" to sb.
     */
    public static void appendWithSeparator(StringBuilder sb, String a, char c, String b) {
        sb.append(a);
        sb.append(c);
        sb.append(b);
    }

    /**
     * Caps the picker at the current moment, so future dates cannot be chosen, then shows it.
     */
    public static void showDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}
