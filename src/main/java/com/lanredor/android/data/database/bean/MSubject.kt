package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.bean.BaseBean
import java.util.Date

/** A subject of publications, shown as a category on the bookshelf. */
@Entity(
    tableName = "subjects",
    indices = [
        Index("identifier", unique = true),
        Index("name_sort")]
)
data class MSubject(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "identifier", defaultValue = "NULL")
    var identifier: String? = null,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "name_sort")
    var name_sort: String = name,
    @ColumnInfo(name = "source", defaultValue = "NULL")
    var source: String? = null,
) : BaseBean() {

    /**
     * The identifier of a subject code in a scheme, "scheme:code", or the bare code without a
     * scheme; none without a code.
     */
    fun setIdentifier(scheme: String?, code: String?) {
        identifier = code?.let { if (scheme.isNullOrBlank()) it else "$scheme:$it" }
    }
}
