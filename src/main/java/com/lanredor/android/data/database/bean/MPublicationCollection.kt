/*
 * Defines the join row linking a publication to a collection, with its own id, dates and an
 * optional position. Deleting either the publication or the collection deletes the link (CASCADE).
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/** Puts a publication in a collection, at an optional position. */
@Entity(
    tableName = "publications_collections",
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MCollection::class, parentColumns = ["id"], childColumns = ["collection_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("publication_id"), Index("collection_id")]
)
/**
 * Each foreign key column has its own index. The cascading deletes and the lookups from either
 * side can therefore find their rows without scanning the table.
 */
data class MPublicationCollection(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,
    @ColumnInfo(name = "collection_id")
    var collection_id: Int,
    @ColumnInfo(name = "position", defaultValue = "NULL")
    var position: Double? = null,
)
