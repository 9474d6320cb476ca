package app.click;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.z3_2;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.settings.HelpRechargeNew;
import com.fennotro.ui.ReportsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.AppHelper;

/**
 * Static helpers shared by the click listeners for reading, trimming, comparing and concatenating
 * view text.
 */
public final class InputHelper {

    /**
     * Trims before validating, so surrounding spaces never make a mobile number fail the check.
     */
    public static boolean isTextValid(TextInputEditText et) {
        return AppHelper.isValidMobile(et.getText().toString().trim());
    }

    /**
     * Compares the text against the string resource for the current locale, so matching follows
     * the app's language.
     */
    public static boolean matchesResource(MoneyTransferAEPSNew activity, int id, String text) {
        return text.equals(activity.getResources().getString(id));
    }

    public static boolean matchesReportResource(ReportsFragment fragment, int id, String text) {
        return text.equals(fragment.getResources().getString(id));
    }

    /**
     * Counts the trimmed characters, so leading or trailing spaces do not count toward the entered
     * length.
     */
    public static int getOtpLength(OtpView view) {
        return view.getText().toString().trim().length();
    }

    /**
     * The check call runs before the lookup; position must be within the list's bounds or get
     * throws.
     */
    public static Object getListItem(zzbl mode, int versionCode, List<?> list,
                                     int position) {
        z3_2.h(mode.name(), versionCode, list);
        return list.get(position);
    }

    /**
     * initialCapacity only sizes the builder; the result is the same for any non-negative value,
     * e.g. prefix "id" with 7 gives "id7".
     */
    public static String concatStringInt(int initialCapacity, String prefix, int value) {
        return new StringBuilder(initialCapacity).append(prefix).append(value).toString();
    }

    /**
     * Despite the name, only three strings are joined.
     */
    public static String concatFourStrings(int initialCapacity, String s1, String s2, String s3) {
        return new StringBuilder(initialCapacity).append(s1).append(s2).append(s3).toString();
    }

    // Stores the encrypted trimmed text under the key and returns the encrypted value.
    public static String putEncryptedText(TextInputEditText et, HashMap<String, String> map,
                                          String key, String value) {
        // The map entry holds the field's text, while the returned value encrypts the separate
        // value argument; the two are independent.
        map.put(key, AppHelper.encryptString(et.getText().toString().trim()));
        return AppHelper.encryptString(value);
    }

    public static String concatStringInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatStringIntStringInt(String s1, int v1, String s2, int v2) {
        return s1 + v1 + s2 + v2;
    }

    public static String concatStringLongString(String s1, long v, String s2) {
        return s1 + v + s2;
    }

    public static String concatThreeStrings(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    /**
     * Appends to the caller's builder, so earlier content stays in front and the builder is left
     * modified.
     */
    public static String appendAllAndBuild(StringBuilder sb, String s1, String s2, String s3) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        return sb.toString();
    }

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

    public static void setMaxDateAndShow(DatePicker datePicker, DatePickerDialog dialog) {
        // Caps the picker at the current moment, so future dates cannot be chosen; set before
        // showing so the first view respects it.
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public static void putTrimmedExtra(EditText et, Intent intent, String name) {
        intent.putExtra(name, et.getText().toString().trim());
    }

    public static void addStringResource(HelpRechargeNew activity, int id,
                                         ArrayList<String> list) {
        list.add(activity.getResources().getString(id));
    }

    public static void appendWithChar(StringBuilder sb, String a, char c, String b) {
        sb.append(a);
        sb.append(c);
        sb.append(b);
    }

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

    public static boolean trimmedTextEquals(AutoCompleteTextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    public static boolean trimmedTextEquals(EditText et, String text) {
        return et.getText().toString().trim().equals(text);
    }

    public static boolean trimmedTextEquals(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    public static float scaleAndOffset(float value, float origin, float scale, float offset) {
        // Maps value linearly: e.g. value 5, origin 2, scale 3, offset 1 gives (5-2)*3+1 = 10.
        return (value - origin) * scale + offset;
    }
}
