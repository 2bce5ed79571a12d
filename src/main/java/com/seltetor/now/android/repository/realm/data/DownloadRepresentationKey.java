package com.seltetor.now.android.repository.realm.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Getters and the constructors go through z1, e1, x, q1, J0, l1 and the matching accessors instead
 * of touching the fields, so a RealmObjectProxy subclass that overrides those methods is the one
 * used. Priority is read only through j0.
 */
public class DownloadRepresentationKey extends RealmObject implements Parcelable {

    private int width;
    private int height;
    private int bitrate;
    private int priority;
    private long fileSize;

    public DownloadRepresentationKey() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public DownloadRepresentationKey(int width, int height, int bitrate, int priority, long fileSize) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values are stored through the overridable setters, not by direct field assignment, so a
        // proxy instance keeps them too.
        e1(width);
        x(height);
        q1(bitrate);
        J0(priority);
        l1(fileSize);
    }

    protected DownloadRepresentationKey(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Read order must mirror writeToParcel exactly: width, height, bitrate, then the long
        // fileSize, then priority. Priority comes last here even though it is declared before
        // fileSize.
        e1(in.readInt());
        x(in.readInt());
        q1(in.readInt());
        l1(in.readLong());
        J0(in.readInt());
    }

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
        return z1();
    }

    public int getHeight() {
        return N0();
    }

    public int getBitrate() {
        return H0();
    }

    public long getFileSize() {
        return K();
    }

    public int z1() {
        return width;
    }

    public void e1(int width) {
        this.width = width;
    }

    public int N0() {
        return height;
    }

    public void x(int height) {
        this.height = height;
    }

    public int H0() {
        return bitrate;
    }

    public void q1(int bitrate) {
        this.bitrate = bitrate;
    }

    public int j0() {
        return priority;
    }

    public void J0(int priority) {
        this.priority = priority;
    }

    public long K() {
        return fileSize;
    }

    public void l1(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is width, height, bitrate, fileSize (long), priority. Keep it in step with the
        // Parcel constructor or fields will be read into the wrong slots.
        dest.writeInt(z1());
        dest.writeInt(N0());
        dest.writeInt(H0());
        dest.writeLong(K());
        dest.writeInt(j0());
    }
}
