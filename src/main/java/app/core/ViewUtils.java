/*
 * Each of the many guard-style public methods passes its views to guard. guard creates one
 * TapGuard and sets it as the touch listener of every non-null view in that call. The guard's
 * lastAccepted time is the only state, shared by that group of views. The remaining helpers stand
 * alone: a trimmed text comparison, a StringBuilder seed, a date picker capped at now, a two-entry
 * map put, a colour applied to a background and a logo, and a comparison with a string resource.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.services.AllServices;

import java.util.HashMap;

/**
 * Touch helpers shared by the screens. Every "effect", "style", "guard" and "setup" helper below
 * does the same: the given views get one shared tap guard, so a second tap on any of them within
 * {@link #GUARD_MS} of an accepted tap is dropped (a double tap cannot open two screens or send a
 * request twice), and a pressed view shrinks slightly until it is released.
 */
public final class ViewUtils {

    /** Taps closer than this to the last accepted tap of the same group are dropped. */
    public static final long GUARD_MS = 800;

    /**
     * Scale while pressed: a 100-pixel-wide button is drawn 96 pixels wide until it is released.
     */
    private static final float PRESSED_SCALE = 0.96f;

    private ViewUtils() {
    }

    /** One guard per call, shared by all views given in that call. */
    private static final class TapGuard implements View.OnTouchListener {
        /**
         * Starts at -GUARD_MS so the first tap always passes: even at uptime 0 the gap is 0 -
         * (-800) = 800, which is not below 800.
         */
        private long lastAccepted = -GUARD_MS;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // getActionMasked removes the pointer-index bits, so the switch compares only the
            // action itself.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // uptimeMillis is not affected by changes to the wall clock, so setting the
                    // device time cannot open or close the window.
                    long now = SystemClock.uptimeMillis();
                    // Example: a tap is accepted at 10000 ms. A down at 10500 gives 500 < 800 and
                    // is dropped. A down at 10900 gives 900 and is accepted, becoming the new
                    // lastAccepted.
                    if (now - lastAccepted < GUARD_MS) {
                        // Returning true consumes the down event, so the view does not start a
                        // press for this gesture and no shrink runs.
                        return true;
                    }
                    // Only accepted downs move the window, so a run of dropped taps does not
                    // extend it.
                    lastAccepted = now;
                    view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(80).start();
                    // Returning false lets the event reach the view's own touch handling, so
                    // clicks and ripples still happen for accepted taps.
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // UP and CANCEL both restore full scale, so a press that is interrupted or
                    // slides off does not leave the view shrunk.
                    view.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                    return false;
                default:
                    // Moves and all other actions pass through untouched.
                    return false;
            }
        }
    }

    private static void guard(View... views) {
        // A new guard per call: views passed together share one window, while views set up in
        // separate calls each keep their own. setOnTouchListener replaces any touch listener the
        // view had before.
        TapGuard guard = new TapGuard();
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(guard);
            }
        }
    }

    /**
     * This method and every method down to styleViews do nothing but forward to guard. Whatever
     * the name, each one only installs the shared tap guard and press shrink.
     */
    public static void addClickEffect(View... views) {
        guard(views);
    }

    public static void addTouchEffect(View... views) {
        guard(views);
    }

    public static void applyButtonEffect(View... views) {
        guard(views);
    }

    public static void applyClickAnimation(View... views) {
        guard(views);
    }

    public static void applyClickEffect(View... views) {
        guard(views);
    }

    public static void applyClickEffects(View... views) {
        guard(views);
    }

    public static void applyClickGuard(View... views) {
        guard(views);
    }

    public static void applyClickStyle(View... views) {
        guard(views);
    }

    public static void applyClickableStyles(View... views) {
        guard(views);
    }

    public static void applyDebounce(View... views) {
        guard(views);
    }

    public static void applyDefaults(View... views) {
        guard(views);
    }

    public static void applyEffect(View... views) {
        guard(views);
    }

    public static void applyFieldStyles(View... views) {
        guard(views);
    }

    public static void applyItemStyle(View... views) {
        guard(views);
    }

    public static void applyRipple(View... views) {
        guard(views);
    }

    public static void applyStyle(View... views) {
        guard(views);
    }

    public static void applyTextStyle(View... views) {
        guard(views);
    }

    public static void applyTheme(View... views) {
        guard(views);
    }

    public static void applyTouchEffect(View... views) {
        guard(views);
    }

    public static void applyTouchFeedback(View... views) {
        guard(views);
    }

    public static void bindButton(View... views) {
        guard(views);
    }

    public static void bindClickGuard(View... views) {
        guard(views);
    }

    public static void configureViews(View... views) {
        guard(views);
    }

    public static void disableSelection(View... views) {
        guard(views);
    }

    public static void highlight(View... views) {
        guard(views);
    }

    public static void initButtons(View... views) {
        guard(views);
    }

    public static void initViews(View... views) {
        guard(views);
    }

    public static void linkDateField(View... views) {
        guard(views);
    }

    public static void makeSameSize(View... views) {
        guard(views);
    }

    public static void prepareButtons(View... views) {
        guard(views);
    }

    public static void prepareViews(View... views) {
        guard(views);
    }

    public static void preventDoubleClick(View... views) {
        guard(views);
    }

    public static void setButtonEffects(View... views) {
        guard(views);
    }

    public static void setClickDebounce(View... views) {
        guard(views);
    }

    public static void setClickGuard(View... views) {
        guard(views);
    }

    public static void setDebounce(View... views) {
        guard(views);
    }

    public static void setup(View... views) {
        guard(views);
    }

    public static void setupActionButtons(View... views) {
        guard(views);
    }

    public static void setupButton(View... views) {
        guard(views);
    }

    public static void setupButtons(View... views) {
        guard(views);
    }

    public static void setupClickAnimation(View... views) {
        guard(views);
    }

    public static void setupClickEffect(View... views) {
        guard(views);
    }

    public static void setupClickFeedback(View... views) {
        guard(views);
    }

    public static void setupClickGuard(View... views) {
        guard(views);
    }

    public static void setupClickable(View... views) {
        guard(views);
    }

    public static void setupClickables(View... views) {
        guard(views);
    }

    public static void setupDateFilter(View... views) {
        guard(views);
    }

    public static void setupInputs(View... views) {
        guard(views);
    }

    public static void setupSearch(View... views) {
        guard(views);
    }

    public static void setupSearchInputs(View... views) {
        guard(views);
    }

    public static void setupTouchFeedback(View... views) {
        guard(views);
    }

    public static void setupView(View... views) {
        guard(views);
    }

    public static void setupViews(View... views) {
        guard(views);
    }

    public static void styleButton(View... views) {
        guard(views);
    }

    public static void styleButtons(View... views) {
        guard(views);
    }

    public static void styleView(View... views) {
        guard(views);
    }

    public static void styleViews(View... views) {
        guard(views);
    }

    public static boolean textEquals(TextView view, String text) {
        // Only the view's text is trimmed, and the match is case-sensitive. Example: a view
        // showing " 100 " equals "100", but one showing "100" does not equal " 100".
        return view.getText().toString().trim().equals(text);
    }

    public static StringBuilder newBuilder(String text) {
        // A null text yields a builder holding "null", because StringBuilder.append writes that
        // for a null string.
        return new StringBuilder().append(text);
    }

    /**
     * Caps the picker at the current moment, so future dates cannot be chosen, then shows it.
     */
    public static void showDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        // The maximum is set to the moment of the call and before show, so the dialog opens
        // already unable to pick a later date.
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Takes a raw map: value goes under key, then outcome under code. When code equals key,
     * outcome replaces value.
     */
    public static Integer putPair(HashMap map, Integer key, String value, int code, String outcome) {
        map.put(key, value);
        Integer codeKey = code;
        String codeValue = outcome;
        map.put(codeKey, codeValue);

        // Example: putPair(map, 1, "a", 2, "ok") leaves {1="a", 2="ok"} and returns 2.
        return codeKey;
    }

    public static void applyThemeColor(Context context, int colorId, View statusBackground, ImageView logo) {
        // The colour is resolved once and used for both views, so they always match.
        int themeColor = ContextCompat.getColor(context, colorId);
        statusBackground.setBackgroundColor(themeColor);
        // ImageView.setColorFilter with a single colour uses SRC_ATOP, which tints every drawn
        // pixel of the logo in the theme colour.
        logo.setColorFilter(themeColor);
    }

    public static boolean matchesResourceString(AllServices activity, int resourceId, String value) {
        // Exact, case-sensitive match against the resource text; a null value throws
        // NullPointerException.
        return value.equals(activity.getResources().getString(resourceId));
    }
}
