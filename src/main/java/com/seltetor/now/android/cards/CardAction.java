/*
 * Names three card operations, each with a fixed integer code from 0 to 2.
 */
package com.seltetor.now.android.cards;

public enum CardAction {
    CardInfo(0),
    Update(1),
    Delete(2);

    private final int code;

    CardAction(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
