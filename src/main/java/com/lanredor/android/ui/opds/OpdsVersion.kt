/*
 * Names the two OPDS versions, maps them to and from the numbers 1 and 2, and picks the version
 * that fits a media type.
 */
package com.lanredor.android.ui.opds

import org.readium.r2.shared.util.mediatype.MediaType

enum class OpdsVersion(private val type: Int) {
    V1(type = 1),
    V2(type = 2);

    fun getType(): Int {
        return type
    }

    companion object {
        fun fromType(type: Int): OpdsVersion {
            return when (type) {
                1 -> V1
                2 -> V2
                else -> throw IllegalArgumentException("Unknown OPDS version type: $type")
            }
        }

        fun fromMediaType(mediaType: MediaType): OpdsVersion =
            when(mediaType) {
                MediaType.OPDS1, MediaType.OPDS1_ENTRY -> V1
                // Plain JSON and the authentication document are counted as version 2. Any media
                // type not listed throws IllegalArgumentException, as an unknown number does in
                // fromType.
                MediaType.OPDS2, MediaType.OPDS2_PUBLICATION, MediaType.OPDS_AUTHENTICATION, MediaType.JSON -> V2
                else -> throw IllegalArgumentException("Not an OPDS media type: $mediaType")
            }
    }
}
