/*
 * Builds its two children in code and stacks them vertically: the input field first, then the
 * counter. The getters let the caller attach a text watcher to the input and write into the
 * counter. setHint and setPin write straight to the input.
 */
package com.seltetor.now.android.presentation.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A PIN field: a numeric, hidden, four-digit input above a counter line that the caller's watcher
 * fills (characters still needed).
 */
public class PinEntryView extends LinearLayout {

    private static final int PIN_LENGTH = 4;

    private final EditText input;
    /**
     * Shows nothing until the caller sets its text; this view never updates it.
     */
    private final TextView counter;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        // The number class with the password variation brings up a digit keypad and masks what is
        // typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter also applies to setText, so setPin("12345") leaves "1234" in the
        // field.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        counter = new TextView(context);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(counter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInput() {
        return input;
    }

    public TextView getCounter() {
        return counter;
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setPin(String pin) {
        input.setText(pin);
    }
}
