package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on an input as soon as the user edits it.
 */
public final class TextInputWatcher implements TextWatcher {
    public final EditText input;

    public TextInputWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every change, including setText from code. Set the error only after
        // filling in the text, or it is cleared at once.
        input.setError(null);
    }
}
