package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Embedded

/** A publication row with the names of its contributors, joined by commas (null when it has none). */
data class MPublicationWithAuthors(
    @Embedded
    val publication: MPublication,
    @ColumnInfo(name = "authors")
    val authors: String?,
)
