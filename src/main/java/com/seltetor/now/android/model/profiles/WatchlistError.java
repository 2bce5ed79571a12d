package com.seltetor.now.android.model.profiles;

/**
 * Server refusal with its reason and numeric error code.
 */
public class WatchlistError extends RuntimeException {
    private String errorMessage;
    private int errorCode;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The server sends the code as a string; a missing one reads as 0.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode == null ? 0 : Integer.parseInt(errorCode);
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }
}
