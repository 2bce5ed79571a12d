/*
 * Unchecked exception whose reason and numeric code are set through setters after construction.
 */
package com.seltetor.now.android.model.profiles;

/**
 * Server refusal with its reason and numeric error code.
 */
public class ProfileError extends RuntimeException {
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

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns errorMessage instead of the superclass message, so it is null until setErrorMessage
     * runs.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }
}
