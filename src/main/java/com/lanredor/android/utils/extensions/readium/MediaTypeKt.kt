/*
 * Media type helpers: one parses the OPDS profile type and fails through the non-null assertion if
 * parsing returns null, and one tests whether a type matches any of the listed packaged
 * publication formats.
 */
package com.lanredor.android.utils.extensions.readium

import org.readium.r2.shared.util.mediatype.MediaType

fun MediaType.Companion.opdsProfile(): MediaType =
    parse("application/opds-profile+json")!!

val MediaType.isPackagedPublication: Boolean
    get() =
        matchesAny(
            MediaType.READIUM_AUDIOBOOK,
            MediaType.READIUM_WEBPUB,
            MediaType.DIVINA,
            MediaType.EPUB,
            MediaType.PDF,
            MediaType.LCP_PROTECTED_AUDIOBOOK,
            MediaType.LCP_PROTECTED_PDF,
            MediaType.CBZ,
            MediaType.ZAB,
            MediaType.LPF
        )
