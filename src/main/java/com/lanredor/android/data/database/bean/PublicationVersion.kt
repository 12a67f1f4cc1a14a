package com.lanredor.android.data.database.bean

/** The two forms of a publication: its manifest (streamed), or the whole package (downloaded). */
enum class PublicationVersion {
    MANIFEST,
    PACKAGE
}
