package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import java.util.Date
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * An OPDS catalogue the user can browse. Catalogues that come with the app are READ (they cannot
 * be changed or removed); those the user adds are WRITE. A null position sorts after the others.
 */
@TypeConverters(Catalog.Permissions.Converter::class)
@Entity(
    tableName = "catalogs",
    indices = [
        Index(value = ["href"], unique = true),
        Index(value = ["position"], unique = true)
    ]
)
data class Catalog(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "href")
    var href: String,
    @ColumnInfo(name = "type")
    var type: String,
    @ColumnInfo(name = "description")
    var description: String? = null,
    @ColumnInfo(name = "source", defaultValue = "NULL")
    var source: String? = null,
    @ColumnInfo(name = "position", defaultValue = "NULL")
    var position: Int? = null,
    @ColumnInfo(name = "permissions", defaultValue = Permissions.Converter.WRITE_VALUE)
    var permissions: Permissions = Permissions.WRITE,
) {
    /** What the catalogue's address serves, from its stored media type [type]; null when unknown. */
    val catalogType: Type? get() = Type.fromMediaType(type)

    enum class Type {
        OPDS1,
        OPDS2,
        HTML;

        companion object {
            fun fromMediaType(mediaType: String?): Type? = MediaType.parse(mediaType)?.let {
                when {
                    it.matches(MediaType.OPDS1) -> OPDS1
                    it.matches(MediaType.OPDS2) -> OPDS2
                    it.isHtml -> HTML
                    else -> null
                }
            }
        }
    }

    /** Stored as the strings CatalogDao compares with, "read" and "write". */
    enum class Permissions {
        READ,
        WRITE;

        class Converter {
            companion object {
                const val READ_VALUE = "read"
                const val WRITE_VALUE = "write"
            }

            @TypeConverter
            fun fromString(value: String?): Permissions = if (value == READ_VALUE) READ else WRITE

            @TypeConverter
            fun toString(permissions: Permissions): String = when (permissions) {
                READ -> READ_VALUE
                WRITE -> WRITE_VALUE
            }
        }
    }
}
