/*
 * Defines the join row between a publication and a contributor, with its own id, dates and an
 * optional role. Removing either side removes the row (CASCADE).
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/** Links a publication to one of its contributors, with the contributor's optional role. */
@Entity(
    tableName = "publications_contributors",
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MContributor::class, parentColumns = ["id"], childColumns = ["contributor_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("publication_id"), Index("contributor_id")]
)
/**
 * The searchable_publications view joins through this table to concatenate contributor names. A
 * publication with no rows here gets null contributors in that view.
 */
data class MPublicationContributor(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,
    @ColumnInfo(name = "contributor_id")
    var contributor_id: Int,
    @ColumnInfo(name = "role", defaultValue = "NULL")
    var role: String? = null,
)
