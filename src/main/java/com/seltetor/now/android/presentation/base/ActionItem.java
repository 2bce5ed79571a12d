/*
 * Describes one action a screen can show: a key, a label, an optional Intent to launch, visibility
 * and enabled flags, an icon URL and a deeplink. Items are built either directly or through the
 * nested builder, whose build copies its current values into a new ActionItem. Afterwards only the
 * label and key have setters, while the public iconUrl and deeplink fields can be written by any
 * code.
 */
package com.seltetor.now.android.presentation.base;

import android.content.Intent;

public class ActionItem {
    private String key;
    private CharSequence label;
    private Intent intent;
    private boolean visible;
    private boolean enabled;
    /**
     * Public and also exposed by getters, so other code can read or replace them without a setter.
     */
    public String iconUrl;
    public String deeplink;


    public ActionItem(String key, CharSequence label, Intent intent, boolean visible, boolean enabled, String iconUrl, String deeplink) {
        this.key = key;
        this.label = label;
        this.intent = intent;
        this.visible = visible;
        this.enabled = enabled;
        this.iconUrl = iconUrl;
        this.deeplink = deeplink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getKey() {
        return key;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Takes a String, although the field and the constructor accept any CharSequence.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Fields start at Java defaults, so an item built without setVisible or setEnabled is
     * invisible and disabled, and any text field left unset is null. Each setter returns the
     * builder for chaining. build can be called more than once, and each call produces a separate
     * item.
     */
    public static class ActionItemBuilder {
        protected String key;
        protected CharSequence label;
        protected Intent intent;
        protected boolean visible;
        protected boolean enabled;
        protected String iconUrl;
        protected String deeplink;

        public ActionItem build() {
            return new ActionItem(key, label, intent, visible, enabled, iconUrl, deeplink);
        }

        public ActionItemBuilder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public ActionItemBuilder setLabel(CharSequence label) {
            this.label = label;
            return this;
        }

        public ActionItemBuilder setDeeplink(String deeplink) {
            this.deeplink = deeplink;
            return this;
        }

        public ActionItemBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public ActionItemBuilder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public ActionItemBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        public ActionItemBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }


    }
}
