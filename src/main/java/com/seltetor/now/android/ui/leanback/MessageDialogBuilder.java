/*
 * Collects the texts and Runnables for a GuidedMessageFragment through chainable setters, and
 * build() passes them to its six-argument constructor. Any value never set stays null, and
 * GuidedMessageFragment then shows no such text or leaves out that action or callback.
 */
package com.seltetor.now.android.ui.leanback;

public class MessageDialogBuilder {

    private String title;
    private String description;
    private String firstActionText;
    private String secondActionText;
    private Runnable firstActionListener;
    private Runnable secondActionListener;

    /**
     * Each call makes a new fragment from the current values, so one builder can build several
     * fragments.
     */
    public GuidedMessageFragment build() {
        return new GuidedMessageFragment(title, description, firstActionText,
                secondActionText, firstActionListener, secondActionListener);
    }

    public MessageDialogBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public MessageDialogBuilder setSecondActionListener(Runnable secondActionListener) {
        this.secondActionListener = secondActionListener;
        return this;
    }

    public MessageDialogBuilder setSecondActionText(String secondActionText) {
        this.secondActionText = secondActionText;
        return this;
    }

    public MessageDialogBuilder setFirstActionListener(Runnable firstActionListener) {
        this.firstActionListener = firstActionListener;
        return this;
    }

    public MessageDialogBuilder setFirstActionText(String firstActionText) {
        this.firstActionText = firstActionText;
        return this;
    }

    public MessageDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
}
