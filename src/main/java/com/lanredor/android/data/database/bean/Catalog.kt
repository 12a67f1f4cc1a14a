package com.lanredor.android.data.database.bean

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import org.readium.r2.shared.util.mediatype.MediaType
import java.util.Date

/**
 * An OPDS catalogue the user can browse. Catalogues that come with the app are READ (they cannot
 * be changed or removed); those the user adds are WRITE; those added from a registry are DELETE
 * (removed but not edited). A null position sorts after the others.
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
    @ColumnInfo(name = "permissions", defaultValue = "'" + Permissions.Converter.WRITE_VALUE + "'")
    var permissions: Permissions = Permissions.WRITE,
) {
    /** What the list shows for a stored [type]: browse (OPDS 1 or 2) or view in a browser. */
    val catalogType: Type?
        get() = Type.fromMediaType(type)

    /** The authentication document of the sign-in stored for this catalogue, if it has one. */
    suspend fun authenticationDocument(context: Context): AuthenticationDocument? {
        val authentication = CantookDatabase.getInstance(context).authenticationDao().getByCatalogId(id) ?: return null
        return AuthenticationDocument.fetch(context, authentication.identifier).getOrNull()
    }

    enum class Type {
        OPDS1,
        OPDS2,
        HTML;

        companion object {
            /** Null for an empty or unknown media type: the catalogue is fetched to learn it. */
            fun fromMediaType(mediaType: String?): Type? {
                val parsed = MediaType.parse(mediaType?.ifEmpty { null }) ?: return null
                return when {
                    parsed.matches(MediaType.OPDS1) -> OPDS1
                    parsed.matches(MediaType.OPDS2) -> OPDS2
                    parsed.isHtml -> HTML
                    else -> null
                }
            }
        }
    }

    /** Stored as the strings CatalogDao compares with, "read", "delete" and "write". */
    enum class Permissions {
        READ,
        DELETE,
        WRITE;

        val canEdit: Boolean
            get() = this == WRITE
        val canDelete: Boolean
            get() = this != READ
        val isReadonly: Boolean
            get() = this == READ

        class Converter {
            companion object {
                const val READ_VALUE = "read"
                const val DELETE_VALUE = "delete"
                const val WRITE_VALUE = "write"
            }

            @TypeConverter
            fun fromString(value: String?): Permissions = when (value) {
                READ_VALUE -> READ
                DELETE_VALUE -> DELETE
                else -> WRITE
            }

            @TypeConverter
            fun toString(permissions: Permissions): String = when (permissions) {
                READ -> READ_VALUE
                DELETE -> DELETE_VALUE
                WRITE -> WRITE_VALUE
            }
        }
    }
}
