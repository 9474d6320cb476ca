/*
 * Fills a request parameter map two entries at a time. putPair turns each value into text with
 * String.valueOf, encrypts it with AppHelper.encryptString, and stores it under its key. Every
 * other put, add or date method passes its arguments to putPair unchanged. The two colour methods
 * set a TextView's text colour from a colour resource id.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Puts two request parameters at once, each value encrypted like the others the screens send, and
 * colours a status text.
 */
public final class ParamsBuilder {
    private ParamsBuilder() {
    }

    /** params[key] = encrypted value, params[secondKey] = encrypted secondValue (numbers as their digits). */
    public static void putPair(Object value, Map<String, String> params, String key, Object secondValue, String secondKey) {
        // String.valueOf turns a number such as 500 into "500" before encryption, and a null value
        // into the text "null", which is then encrypted like any other.
        params.put(key, AppHelper.encryptString(String.valueOf(value)));
        // The second put runs after the first, so when both keys are equal only the encrypted
        // second value stays in the map.
        params.put(secondKey, AppHelper.encryptString(String.valueOf(secondValue)));
    }

    public static void putParam(Object value, Map<String, String> params, String key, Object secondValue, String secondKey) {
        putPair(value, params, key, secondValue, secondKey);
    }

    public static void putParams(Object value, Map<String, String> params, String key, Object secondValue, String secondKey) {
        putPair(value, params, key, secondValue, secondKey);
    }

    public static void putValues(Object value, Map<String, String> params, String key, Object secondValue, String secondKey) {
        putPair(value, params, key, secondValue, secondKey);
    }

    public static void validateAndPut(Object value, Map<String, String> params, String key, Object secondValue, String secondKey) {
        putPair(value, params, key, secondValue, secondKey);
    }

    public static void addParams(Object value, Map<String, String> params, String key, Object secondValue, String secondKey) {
        putPair(value, params, key, secondValue, secondKey);
    }

    /**
     * The start value goes under fromKey and the end value under toKey, each encrypted like any
     * other pair.
     */
    public static void putDateParams(Object from, Map<String, String> params, String fromKey, Object to, String toKey) {
        putPair(from, params, fromKey, to, toKey);
    }

    public static void putDateRange(Object from, Map<String, String> params, String fromKey, Object to, String toKey) {
        putPair(from, params, fromKey, to, toKey);
    }

    public static void putDates(Object from, Map<String, String> params, String fromKey, Object to, String toKey) {
        putPair(from, params, fromKey, to, toKey);
    }

    public static void setTextColor(Context context, int colorRes, TextView view) {
        // ContextCompat.getColor throws Resources.NotFoundException when colorRes is not a colour
        // resource.
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * Same as setTextColor, so the colour resource is resolved against the given context.
     */
    public static void applyStatusColor(Context context, int colorRes, TextView view) {
        setTextColor(context, colorRes, view);
    }
}
