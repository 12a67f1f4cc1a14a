/*
 * Defines the row of a search term: its text, how many times it was made, its creation and update
 * dates, and the publication it was made in, which is null for none. term and publication_id each
 * have an index.
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/** A search made in a publication, with how many times it was made. */
@Entity(
    tableName = "search_terms",
    indices = [Index(value = ["id"], unique = true), Index("publication_id"), Index("term")]
)
data class SearchTerm(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id", defaultValue = "NULL")
    var publicationId: Int? = null,
    @ColumnInfo(name = "term")
    var term: String,
    @ColumnInfo(name = "count")
    var count: Int,
)
