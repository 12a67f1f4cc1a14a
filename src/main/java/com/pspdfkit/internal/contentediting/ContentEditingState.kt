/*
 * Keeps the content editing page index in an Android Parcel and restores it, so the secondary
 * constructor reads back the single int that writeToParcel writes.
 */
package com.pspdfkit.internal.contentediting

import android.os.Parcel
import android.os.Parcelable

internal class ContentEditingState(
    var pageIndex: Int
) : Parcelable {
    /**
     * Reads must follow the order of the writes in writeToParcel, so any field added there needs a
     * matching read here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android framework calls createFromParcel when it rebuilds the state from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ContentEditingState> {
        override fun createFromParcel(parcel: Parcel) = ContentEditingState(parcel)

        override fun newArray(size: Int): Array<ContentEditingState?> = arrayOfNulls(size)
    }
}
