/*
 * An immutable value pairing a byte array with a width, a height and a Bitmap.CompressFormat. The
 * array is stored and returned by reference, without copying. The constructor stores the width and
 * height without any check against the bytes.
 */
package com.pspdfkit.internal.utilities.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class BitmapData {
    @NonNull private final byte[] data;
    private final int width;
    private final int height;
    @NonNull private final Bitmap.CompressFormat compressFormat;

    public BitmapData(@NonNull byte[] data, int width, int height, @NonNull Bitmap.CompressFormat compressFormat) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.compressFormat = compressFormat;
    }

    @NonNull
    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public byte[] getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
