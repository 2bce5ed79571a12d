/*
 * Describes an error dialog. ErrorDialogStateBuilder collects the title, message, labels, flags,
 * intent and source error, and build() passes them to the ActionItem base and to this class's own
 * fields. The action label doubles as errorCode and the secondary label as errorDetail. The
 * dismissible flag is stored as live, and the error is reduced to a flag that says whether it is
 * an IOException.
 */
package com.seltetor.now.android.stats;

import android.content.Intent;

import com.seltetor.now.android.presentation.base.ActionItem;

/**
 * Defines instructions for error dialog
 */
public class ErrorDialogState extends ActionItem {
    /**
     * Holds the builder's dismissible flag, read through isLive.
     */
    private boolean live;

    private ErrorDialogState(String title, String message, Intent intent, boolean isErrorDialogStateDismissible, boolean showRetry, boolean showSettings, String retryLabel, String settingsLabel) {
        // Retryable and closeable reach the base class as its retry and settings switches, with
        // the action and secondary labels as their labels.
        super(title, message, intent, showRetry, showSettings, retryLabel, settingsLabel);
        live = isErrorDialogStateDismissible;
        errorCode = retryLabel;
        errorDetail = settingsLabel;
    }

    /** The code the handler put in the action label (may be empty). */
    public String errorCode;
    private String errorDetail;
    private boolean networkError;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    /**
     * True only when a secondary label was set and is not empty; null and "" both give false.
     */
    public boolean hasSupportDetails() {
        return errorDetail != null && !errorDetail.isEmpty();
    }

    /** True when the error given to the builder was a network (I/O) failure. */
    public boolean isNetworkError() {
        return networkError;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Fields default to null and false, so any setter left uncalled leaves that value in the built
     * state.
     */
    public static final class ErrorDialogStateBuilder {

        protected String title;
        protected String message;
        protected boolean retryable;
        protected boolean closeable;
        protected Intent intent;
        protected String actionLabel;
        protected String secondaryLabel;
        private boolean dismissible;
        private Throwable error;

        public ErrorDialogState build() {
            ErrorDialogState state = new ErrorDialogState(title, message, intent, dismissible, retryable, closeable, actionLabel, secondaryLabel);
            // Computed after construction because the constructor takes no error. A null error, or
            // one that merely wraps an IOException, gives false.
            state.networkError = error instanceof java.io.IOException;
            return state;
        }

        public ErrorDialogStateBuilder setActionLabel(String actionLabel) {
            this.actionLabel = actionLabel;
            return this;
        }

        public ErrorDialogStateBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ErrorDialogStateBuilder setSecondaryLabel(String secondaryLabel) {
            this.secondaryLabel = secondaryLabel;
            return this;
        }

        public ErrorDialogStateBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ErrorDialogStateBuilder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public ErrorDialogStateBuilder setRetryable(boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public ErrorDialogStateBuilder setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
            return this;
        }

        /**
         * The error is kept only to derive the network flag in build().
         */
        public ErrorDialogStateBuilder setError(Throwable error) {
            this.error = error;
            return this;
        }


        public ErrorDialogStateBuilder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }
    }

    /** The dialog's message (the label it was built with). */
    public CharSequence getMessage() {
        return getLabel();
    }
}
