/*
 * Shows how many characters are left as the user types into a field with a length limit. After
 * each edit, afterTextChanged writes to the given TextView. If the text is empty it writes a fixed
 * string; otherwise it writes a formatted string built from maxLength minus the current length.
 */
package com.seltetor.now.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class CharacterCountWatcher implements TextWatcher {

  private final Context context;
  private final TextView textView;
  private final String emptyText;
  private final int remainingFormatId;
  private final int maxLength;

  public CharacterCountWatcher(Context context, TextView textView, int maxLength, int emptyResId, int remainingFormatId) {
    this.context = context;
    this.textView = textView;
    // The empty-state string is resolved once here, so each edit reuses it instead of reading it
    // from resources again.
    this.emptyText = context.getString(emptyResId);
    this.remainingFormatId = remainingFormatId;
    this.maxLength = maxLength;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    int len = s.length();

    if (len == 0) {
      textView.setText(emptyText);
    } else {
      // The value is not clamped. With maxLength 140 and 150 characters typed, -10 is passed to
      // the format string.
      int remainingChars = maxLength - len;
      textView.setText(context.getString(remainingFormatId, remainingChars));
    }
  }
}
