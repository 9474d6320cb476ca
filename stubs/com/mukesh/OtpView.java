// Stand-in for com.mukesh.OtpView (no registry serves it): an edit field for an OTP or PIN of a set length.
package com.mukesh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sr_plus.R;

import otpview.OtpCompletionListener;

/**
 * Takes up to itemCount characters (app:itemCount, 6 unless set) and tells the completion
 * listener when that many are entered.
 */
public class OtpView extends AppCompatEditText {

    private final int itemCount;
    private OtpCompletionListener completionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtpView);
        itemCount = a.getInt(R.styleable.OtpView_itemCount, 6);
        a.recycle();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == itemCount && completionListener != null) {
                    completionListener.onOtpCompleted();
                }
            }
        });
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setOtpCompletionListener(OtpCompletionListener listener) {
        this.completionListener = listener;
    }
}
