/*
 * Stores one downloadable representation's width, height, bitrate, priority and file size as a
 * Realm model that can also travel between Android components as a Parcelable. Every constructor
 * first lets a RealmObjectProxy subclass inject its object context, then writes through the
 * realmSet$ methods. Getters and writeToParcel read through realmGet$. Parcel writing and reading
 * must keep the same field order.
 */
package com.seltetor.now.android.repository.realm.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Getters and the constructors go through the realmGet$ and realmSet$ accessors instead of
 * touching the fields, so a RealmObjectProxy subclass that overrides those methods is the one
 * used. Priority is read only through realmGet$priority.
 */
public class DownloadRepresentationKey extends RealmObject implements Parcelable {

    private int width;
    private int height;
    private int bitrate;
    private int priority;
    private long fileSize;

    public DownloadRepresentationKey() {
        // Runs before any realmSet$ call, so a proxy's context is in place when the setters run.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public DownloadRepresentationKey(int width, int height, int bitrate, int priority, long fileSize) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$width(width);
        realmSet$height(height);
        realmSet$bitrate(bitrate);
        realmSet$priority(priority);
        realmSet$fileSize(fileSize);
    }

    /**
     * Reads in the order writeToParcel wrote: width, height, bitrate, fileSize as a long, then
     * priority. This differs from the public constructor's argument order, so changing one side
     * alone shifts every later value.
     */
    protected DownloadRepresentationKey(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$width(in.readInt());
        realmSet$height(in.readInt());
        realmSet$bitrate(in.readInt());
        realmSet$fileSize(in.readLong());
        realmSet$priority(in.readInt());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<DownloadRepresentationKey> CREATOR = new Creator<DownloadRepresentationKey>() {
        @Override
        public DownloadRepresentationKey createFromParcel(Parcel in) {
            return new DownloadRepresentationKey(in);
        }

        @Override
        public DownloadRepresentationKey[] newArray(int size) {
            return new DownloadRepresentationKey[size];
        }
    };

    public int getWidth() {
        return realmGet$width();
    }

    public int getHeight() {
        return realmGet$height();
    }

    public int getBitrate() {
        return realmGet$bitrate();
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public int realmGet$width() {
        return width;
    }

    public void realmSet$width(int width) {
        this.width = width;
    }

    public int realmGet$height() {
        return height;
    }

    public void realmSet$height(int height) {
        this.height = height;
    }

    public int realmGet$bitrate() {
        return bitrate;
    }

    public void realmSet$bitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int realmGet$priority() {
        return priority;
    }

    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    public long realmGet$fileSize() {
        return fileSize;
    }

    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Returns 0 because the parcel holds only primitives and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Priority goes last, after the long file size, and the Parcel constructor must read in
        // this same order.
        dest.writeInt(realmGet$width());
        dest.writeInt(realmGet$height());
        dest.writeInt(realmGet$bitrate());
        dest.writeLong(realmGet$fileSize());
        dest.writeInt(realmGet$priority());
    }
}
