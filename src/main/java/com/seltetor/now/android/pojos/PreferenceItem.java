/*
 * Holds whether an item is on the watchlist and the endpoint used to toggle it, and can be sent
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the same two
 * fields in the same order: a byte flag, then a string.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class PreferenceItem implements Parcelable {
    private boolean isWatchlistItem;
    private String watchlistToggleEndpoint;

    public PreferenceItem() {
    }

    public PreferenceItem(boolean isWatchlistItem, String watchlistToggleEndpoint) {
        this.isWatchlistItem = isWatchlistItem;
        this.watchlistToggleEndpoint = watchlistToggleEndpoint;
    }

    protected PreferenceItem(Parcel in) {
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        isWatchlistItem = in.readByte() != 0;
        watchlistToggleEndpoint = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getWatchlistToggleEndpoint() {
        return watchlistToggleEndpoint;
    }

    public boolean isWatchlistItem() {
        return isWatchlistItem;
    }

    public void setWatchlistItem(boolean watchlistItem) {
        isWatchlistItem = watchlistItem;
    }

    public void setWatchlistToggleEndpoint(String watchlistToggleEndpoint) {
        this.watchlistToggleEndpoint = watchlistToggleEndpoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is encoded as byte 1 or 0, which matches the != 0 test in the Parcel
        // constructor.
        dest.writeByte((byte) (isWatchlistItem ? 1 : 0));
        dest.writeString(watchlistToggleEndpoint);
    }

    /**
     * The platform uses this to rebuild instances from a parcel. The Parcelable contract requires
     * a public static field named CREATOR.
     */
    public static final Creator<PreferenceItem> CREATOR = new Creator<PreferenceItem>() {
        @Override
        public PreferenceItem createFromParcel(Parcel in) {
            return new PreferenceItem(in);
        }

        @Override
        public PreferenceItem[] newArray(int size) {
            return new PreferenceItem[size];
        }
    };
}
