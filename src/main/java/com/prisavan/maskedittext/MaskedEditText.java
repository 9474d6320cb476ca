package com.prisavan.maskedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The Aadhaar and mobile fields of the AEPS screens; the layout gives their input type. */
public class MaskedEditText extends AppCompatEditText {

    /**
     * Only the layout-inflation constructor exists. Creating the field in code needs an
     * AttributeSet argument, which may be null.
     */
    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
