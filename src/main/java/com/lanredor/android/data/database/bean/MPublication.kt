package com.lanredor.android.data.database.bean

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.lanredor.android.R
import java.util.Date
import kotlin.math.roundToInt
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.shared.publication.asset.FileAsset

/**
 * A publication of the library: its file ([href]) and media [type], where it came from
 * ([source], the OPDS feed or catalogue), whether it is a sample, the reading [progression] and
 * the bookmark holding the current position, and when its loan or licence [expires].
 */
@TypeConverters(PublicationExtras.Converter::class)
@Entity(
    tableName = "publications",
    foreignKeys = [
        ForeignKey(
            entity = Bookmark::class,
            parentColumns = ["id"],
            childColumns = ["current_bookmark_id"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [
        Index("updated"),
        Index("identifier", unique = true),
        Index("href", unique = true),
        Index("title_sort"),
        Index("type"),
        Index("sample"),
        Index("finished"),
        Index("expires"),
        Index("progression"),
        Index("current_bookmark_id"),
        Index("finished", "progression")
    ]
)
data class MPublication(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "identifier", defaultValue = "NULL")
    var identifier: String? = null,
    @ColumnInfo(name = "title")
    var title: String,
    @ColumnInfo(name = "title_sort")
    var title_sort: String = title,
    @ColumnInfo(name = "language", defaultValue = "NULL")
    var language: String? = null,
    @ColumnInfo(name = "href")
    var href: String,
    @ColumnInfo(name = "type")
    var type: String,
    @ColumnInfo(name = "cover", defaultValue = "NULL")
    var cover: String? = null,
    @ColumnInfo(name = "source", defaultValue = "NULL")
    var source: String? = null,
    @ColumnInfo(name = "sample", defaultValue = "0")
    var sample: Boolean = false,
    @ColumnInfo(name = "finished", defaultValue = "0")
    var finished: Boolean = false,
    @ColumnInfo(name = "expires", defaultValue = "NULL")
    var expires: Date? = null,
    @ColumnInfo(name = "progression", defaultValue = "0")
    var progression: Double = 0.0,
    @ColumnInfo(name = "current_bookmark_id", defaultValue = "NULL")
    var currentBookmarkId: Int? = null,
    @ColumnInfo(name = "rating", defaultValue = "NULL")
    var rating: Double? = null,
    @ColumnInfo(name = "extras", defaultValue = "{}")
    var extras: PublicationExtras = PublicationExtras(),
) : java.io.Serializable {
    /** The publication's file, to open with Readium. */
    val asset: FileAsset
        get() = FileAsset(java.io.File(href), mediaType)

    /** The media type of [type]; application/octet-stream when it is not one. */
    val mediaType: MediaType
        get() = MediaType.parse(type) ?: MediaType.BINARY

    /** Streamed from its manifest, with a package among its alternate links to download. */
    val isDownloadable: Boolean
        get() = mediaType.isRwpm && alternates.any { !it.mediaType.isRwpm }

    /** Downloaded as a package, with a manifest among its alternate links to stream it from instead. */
    val isOffloadable: Boolean
        get() = !mediaType.isRwpm && alternates.any { it.mediaType.isRwpm }

    private val alternates get() = extras.links.filter { "alternate" in it.rels }

    /** The reading progression in percent ("42%"); null before the book is started. */
    val progressionString: String?
        get() = if (progression > 0.0) "${(progression * 100).roundToInt()}%" else null

    /** The title of the action that opens the book: play for an audiobook, read otherwise. */
    fun openTitle(context: Context): String = context.getString(
        if (mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST, MediaType.LCP_PROTECTED_AUDIOBOOK)) R.string.play
        else R.string.read
    )

    /** The names of the book's contributors, separated by commas. */
    suspend fun getAuthorNames(context: Context): String =
        com.lanredor.android.data.database.CantookDatabase.getInstance(context).publicationContributorDao().getContributorNames(id).joinToString(", ")
}
