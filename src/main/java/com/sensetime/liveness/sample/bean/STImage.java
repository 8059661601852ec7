/*
 * Holds one camera image as raw bytes plus height, width, format and orientation, with every field
 * fixed after construction. Instances come from the fluent Builder returned by creator(), from the
 * public constructor, or from a Parcel. writeToParcel and STImage(Parcel) must keep the same field
 * order (byte array, then height, width, format, orientation), or values land in the wrong fields
 * when read back.
 */
package com.sensetime.liveness.sample.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class STImage implements Parcelable {

    /**
     * The array reference is stored exactly as passed in, so anyone holding the same array sees
     * later changes to its contents; final only fixes the reference.
     */
    public final byte[] data;
    public final int height;
    public final int width;
    public final int format;
    public final int orientation;

    public static Builder creator() {
        return new Builder();
    }

    /**
     * Takes the builder's current values, so any field never set stays at its Java default: null
     * data and zero for each int.
     */
    private STImage(Builder builder) {
        this(builder.data, builder.height, builder.width, builder.format, builder.orientation);
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel through the Parcel
     * constructor, and to size arrays of them.
     */
    public static final Parcelable.Creator<STImage> CREATOR = new Parcelable.Creator<STImage>() {
        @Override
        public STImage createFromParcel(Parcel in) {
            return new STImage(in);
        }

        @Override
        public STImage[] newArray(int size) {
            return new STImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in STImage(Parcel).
        dest.writeByteArray(data);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(format);
        dest.writeInt(orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public STImage(byte[] data, int height, int width, int format, int orientation) {
        this.data = data;
        this.height = height;
        this.width = width;
        this.format = format;
        this.orientation = orientation;
    }

    public STImage(Parcel source) {
        this.data = source.createByteArray();
        this.height = source.readInt();
        this.width = source.readInt();
        this.format = source.readInt();
        this.orientation = source.readInt();
    }

    public static final class Builder {
        public byte[] data;
        public int height;
        public int width;
        public int format;
        public int orientation;

        public STImage create() {
            return new STImage(this);
        }

        public Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder format(int format) {
            this.format = format;
            return this;
        }

        public Builder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }
    }
}
