/*
 * Stores three fixed color ints as the signature color choices and ignores the Context each
 * accessor receives. It is Parcelable, so it can be written into and restored from a Parcel.
 */
package com.pspdfkit.configuration.signatures;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

class ColorIntOptions implements SignatureColorOptions {
    @ColorInt
    private final int option1;
    @ColorInt
    private final int option2;
    @ColorInt
    private final int option3;
    public static final Parcelable.Creator<ColorIntOptions> CREATOR = new Parcelable.Creator<ColorIntOptions>() {
        @Override
        public ColorIntOptions createFromParcel(Parcel in) {
            // Reads the three ints in the same order that writeToParcel writes them. Changing the
            // order on either side would swap the colors after unparceling.
            return new ColorIntOptions(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public ColorIntOptions[] newArray(int size) {
            return new ColorIntOptions[size];
        }
    };

    public ColorIntOptions(@ColorInt int option1, @ColorInt int option2, @ColorInt int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    @Override
    @ColorInt
    public int option1(@Nullable Context context) {
        // The context is never read, so a null context returns the same stored color.
        return this.option1;
    }

    @Override
    @ColorInt
    public int option2(@Nullable Context context) {
        return this.option2;
    }

    @Override
    @ColorInt
    public int option3(@Nullable Context context) {
        return this.option3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.option1);
        dest.writeInt(this.option2);
        dest.writeInt(this.option3);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorIntOptions)) {
            return false;
        }
        ColorIntOptions options = (ColorIntOptions) o;
        // Two instances are equal only when all three colors match in position, so the same colors
        // in a different order are not equal.
        if (this.option1 == options.option1 && this.option2 == options.option2 && this.option3 == options.option3) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using a factor of 31. For example,
        // 1, 2, 3 gives (31 + 2) * 31 + 3 = 1026. Large color values simply wrap on overflow.
        return (((this.option1 * 31) + this.option2) * 31) + this.option3;
    }
}
