/*
 * EditText for the PIN whose length filter, set in the constructor, caps input. onTextChanged
 * forwards every change to the listener. clearText empties the field, which also reports "" to the
 * listener.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The PIN field of KeyboardDialog: at most TEXT_LENGTH characters, each change told to its
 * listener.
 */
public class PwdEditText extends EditText {
    private static final int TEXT_LENGTH = 4;
    private OnTextChangeListener onTextChangeListener;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Characters beyond the limit are dropped, so pasting "123456" leaves "1234".
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXT_LENGTH)});
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The listener can be null, because it is unset until a caller sets it and because
        // TextView can call onTextChanged during construction.
        if (onTextChangeListener != null) {
            onTextChangeListener.onTextChange(text.toString());
        }
    }

    /**
     * The same limit the length filter enforces.
     */
    public int getTextLength() {
        return TEXT_LENGTH;
    }

    public void clearText() {
        setText("");
    }
}
