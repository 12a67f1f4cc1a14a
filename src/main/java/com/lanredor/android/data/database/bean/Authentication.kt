/*
 * Room entity for a stored authentication that can link to a catalog and is deleted along with it
 * through the cascading foreign key. The unique indexes allow at most one row per catalog_id and
 * per identifier. Permissions are stored as lowercase text by the nested converter, and null or
 * unknown text reads back as DELETE. deleteSelf removes the row and then refreshes the parent
 * catalog's updated time.
 */
package com.lanredor.android.data.database.bean

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.lanredor.android.bean.BaseBean
import com.lanredor.android.data.database.CantookDatabase
import java.util.Date
import java.util.Locale

@TypeConverters(Authentication.Permissions.Converter::class)
@Entity(
    tableName = "authentications",
    foreignKeys = [
        ForeignKey(
            entity = Catalog::class,
            parentColumns = ["id"],
            childColumns = ["catalog_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(
            value = ["catalog_id"],
            unique = true
        ),
        Index(
            value = ["identifier"],
            unique = true
        )
    ]
)
data class Authentication(
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "catalog_id", defaultValue = "NULL")
    var catalog_id: Int? = null,
    @ColumnInfo(name = "identifier")
    var identifier: String,
    @ColumnInfo(name = "title")
    var title: String,
    @ColumnInfo(name = "type")
    var type: String,
    @ColumnInfo(name = "permissions", defaultValue = "'" + Permissions.Converter.DELETE_VALUE + "'")
    var permissions: Permissions = Permissions.DELETE,
) : BaseBean() {
    enum class Permissions {
        READ,
        DELETE;

        /**
         * Because there are only two constants, canDelete and isReadonly are always opposites.
         */
        val canDelete: Boolean
            get() = this == DELETE
        val isReadonly: Boolean
            get() = this == READ

        class Converter {
            companion object {
                const val READ_VALUE = "read"
                const val DELETE_VALUE = "delete"
            }

            @TypeConverter
            fun fromString(value: String?): Permissions {
                // Lowercasing with Locale.ROOT makes "READ" map to READ; null or any other text
                // falls through to DELETE.
                return when (value?.lowercase(Locale.ROOT)) {
                    READ_VALUE -> READ
                    DELETE_VALUE -> DELETE
                    else -> DELETE
                }
            }

            @TypeConverter
            fun toString(permissions: Permissions): String? {
                return when (permissions) {
                    READ -> READ_VALUE
                    DELETE -> DELETE_VALUE
                }
            }
        }
    }

    suspend fun deleteSelf(context: Context) {
        CantookDatabase.getInstance(context).authenticationDao().delete(this)
        // Only a linked authentication touches its catalog: it reloads the catalog, stamps updated
        // with the current time and saves it. If no catalog is found, nothing more happens.
        catalog_id?.let {
            CantookDatabase.getInstance(context).catalogDao().getById(it)?.let { catalog ->
                catalog.updated = Date()
                CantookDatabase.getInstance(context).catalogDao().updateCatalog(catalog)
            }
        }
    }
}
