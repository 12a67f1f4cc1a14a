/*
 * Maps schema.org type URLs onto a small enum of media kinds, accepting both the http and https
 * forms; null or any other string gives null, not a default.
 */
package com.lanredor.android.utils.extensions.readium

enum class SchemaType {
    BOOK,
    AUDIOBOOK,
    PUBLICATION_ISSUE,
    MOVIE,
    ;

    companion object {
        fun fromSchemaOrgType(value: String?): SchemaType? {
            if (value == null) {
                return null
            }
            return when (value) {
                "https://schema.org/Book",
                "http://schema.org/Book",
                -> BOOK

                "https://schema.org/Movie",
                "http://schema.org/Movie",
                -> MOVIE

                "https://schema.org/Audiobook",
                "http://schema.org/Audiobook",
                -> AUDIOBOOK

                "https://schema.org/PublicationIssue",
                "http://schema.org/PublicationIssue",
                -> PUBLICATION_ISSUE

                else -> null
            }
        }
    }
}
