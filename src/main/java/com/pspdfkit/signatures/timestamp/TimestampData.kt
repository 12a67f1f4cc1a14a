/*
 * Carries a server URL with an optional username and password, and turns them into an Android
 * Parcel and back so the object can pass between components. The constructor that takes a Parcel
 * rebuilds it for CREATOR.
 */
package com.pspdfkit.signatures.timestamp

import android.os.Parcel
import android.os.Parcelable

public data class TimestampData(
    val url: String,
    val username: String? = null,
    val password: String? = null,
) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them, so the two orders must stay in
     * step. A null url read back becomes an empty string.
     */
    public constructor(parcel: Parcel) : this(
        url = parcel.readString().orEmpty(),
        username = parcel.readString(),
        password = parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(username)
        parcel.writeString(password)
    }

    override fun describeContents(): Int = 0

    public companion object CREATOR : Parcelable.Creator<TimestampData> {
        override fun createFromParcel(parcel: Parcel): TimestampData = TimestampData(parcel)
        override fun newArray(size: Int): Array<TimestampData?> = arrayOfNulls(size)
    }
}
