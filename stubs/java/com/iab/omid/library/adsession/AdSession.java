package com.iab.omid.library.adsession;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IAB Open Measurement SDK's ad session (a viewability measurement service, not
 * served here): keeps the friendly obstructions and the session's state; nothing is measured.
 */
public class AdSession {
    private final List<View> friendlyObstructions = new ArrayList<>();
    private boolean finished;
    private ErrorType lastErrorType;
    private String lastErrorMessage;

    public void removeFriendlyObstruction(View view) {
        if (!friendlyObstructions.remove(view)) {
            throw new IllegalArgumentException("View is not a friendly obstruction of this session");
        }
    }

    public void removeAllFriendlyObstructions() {
        friendlyObstructions.clear();
    }

    public void finish() {
        finished = true;
    }

    public void error(ErrorType errorType, String message) {
        if (!finished) {
            lastErrorType = errorType;
            lastErrorMessage = message;
        }
    }
}
