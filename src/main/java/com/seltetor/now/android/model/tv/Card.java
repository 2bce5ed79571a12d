/*
 * Leanback card whose type is fixed at construction, while its title, image url and attached data
 * are set later through setters.
 */
package com.seltetor.now.android.model.tv;

/**
 * A leanback card: its kind, the texts and image it shows and the item it stands for.
 */
public class Card {

    public enum Type {
        VIDEO, CATCH_UP, CATCHUP_MORE, EPISODE, SETTING, LINK_SMARTCARD, CATEGORIES, SECTIONS,
        LIVETV_MORE, LIVETV_ELIGIBILITY, CATCH_UP_BROWSE_CATEGORY, SEE_ALL_MY_LIST, CHANNEL
    }

    private final Type type;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Starts at -1, which getLocalImageResourceName returns when no resource id is stored.
     */
    private int localImageResourceName = -1;
    /**
     * Untyped payload for the item the card stands for; readers cast it back to the type they
     * stored, and a wrong cast throws ClassCastException.
     */
    private Object data;

    public Card(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLocalImageResourceName() {
        return localImageResourceName;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
