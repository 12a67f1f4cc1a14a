/*
 * Carries a publication's language, publication date, description, identifier and publishers
 * across Android parcels. writeToParcel writes the fields in a fixed order, and the nested creator
 * reads them back in that same order. A change to either side must be mirrored in the other, or
 * later fields are read from the wrong position.
 */
package com.lanredor.android.ui.publication.info

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import org.readium.r2.shared.publication.Contributor

data class PublicationAbout(
    val language: String?,
    val published: Date?,
    val description: String?,
    val identifier: String?,
    val publishers: List<Contributor>
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(language)
        // Parcel has no Date writer, so the date is written as a Serializable, and a null date is
        // read back as null.
        out.writeSerializable(published)
        out.writeString(description)
        out.writeString(identifier)
        // The count goes first so the reader knows how many entries follow; for example, two
        // publishers are written as 2 followed by two parcelables.
        out.writeInt(publishers.size)
        publishers.forEach { out.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublicationAbout> = PublicationAboutCreator()
    }

    class PublicationAboutCreator() : Parcelable.Creator<PublicationAbout> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): PublicationAbout {
            return PublicationAbout(
                language = parcel.readString(),
                published = parcel.readSerializable() as Date?,
                description = parcel.readString(),
                identifier = parcel.readString(),
                // Entries are taken as read, without null checks.
                publishers = (0 until parcel.readInt()).map {
                    parcel.readParcelable<Contributor>(PublicationAbout::class.java.classLoader)
                } as List<Contributor>
            )
        }

        override fun newArray(size: Int): Array<PublicationAbout?> {
            return arrayOfNulls(size)
        }

    }
}
