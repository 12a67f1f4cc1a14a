/*
 * Defines the join row between a publication and a subject, with its own id and dates. Removing
 * either side removes the row (CASCADE).
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/** Files a publication under a subject (a category on the bookshelf). */
@Entity(
    tableName = "publications_subjects",
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MSubject::class, parentColumns = ["id"], childColumns = ["subject_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("publication_id"), Index("subject_id")]
)
/**
 * The searchable_publications view reads subject names through this table into its categories
 * column. The names are joined by commas, and a repeated name is listed once.
 */
data class MPublicationSubject(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,
    @ColumnInfo(name = "subject_id")
    var subject_id: Int,
)
