/*
 * Parcelable holder of one PreferenceItem, so watchlist state can travel through Android Parcels.
 * The item is written as a nested Parcelable and read back with PreferenceItem's class loader.
 * CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.seltetor.now.android.repositories.watchlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltetor.now.android.pojos.PreferenceItem;

public class WatchlistInfoItem implements Parcelable {

    private PreferenceItem preferenceItem;

    /**
     * Leaves preferenceItem null; WatchlistRepositoryImpl uses this when the whole response is
     * null.
     */
    public WatchlistInfoItem() {
    }

    public WatchlistInfoItem(PreferenceItem preferenceItem) {
        this.preferenceItem = preferenceItem;
    }

    public PreferenceItem getPreferenceItem() {
        return preferenceItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.preferenceItem, flags);
    }

    private WatchlistInfoItem(Parcel in) {
        // Must mirror writeToParcel's single write. The class loader lets the framework
        // instantiate PreferenceItem, and a null item written earlier reads back as null.
        this.preferenceItem = in.readParcelable(PreferenceItem.class.getClassLoader());
    }

    public static final Creator<WatchlistInfoItem> CREATOR = new Creator<WatchlistInfoItem>() {
        @Override
        public WatchlistInfoItem createFromParcel(Parcel source) {
            return new WatchlistInfoItem(source);
        }

        @Override
        public WatchlistInfoItem[] newArray(int size) {
            return new WatchlistInfoItem[size];
        }
    };
}
