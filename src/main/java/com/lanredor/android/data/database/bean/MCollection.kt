/*
 * Room entity for the collections table, indexed uniquely on identifier and also on name_sort. The
 * @Ignore fields are not stored; pinyin feeds headerString, which derives a one-letter group
 * header and caches it in header.
 */
package com.lanredor.android.data.database.bean

import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.bean.BaseBean
import java.util.Date
import java.util.Locale

@Entity(
    tableName = "collections",
    indices = [
        Index("identifier", unique = true),
        Index("name_sort")]
)
/**
 * name_sort defaults to name when not passed; as a data class, equality and hashCode use only
 * these constructor properties, not top, pinyin or header.
 */
data class MCollection(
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

    @Ignore
    var top = false

    @Ignore
    var pinyin: String? = null

    @Ignore
    var header: String? = null

    /**
     * Uppercase first letter of [pinyin], "#" when it is not A-Z, or null when
     * [pinyin] is empty or starts with a digit. The result is cached in [header].
     */
    val headerString: String?
        get() {
            // Once header is non-null it is returned even if pinyin changes later; a null result
            // is recomputed on every call.
            header?.let {
                return it
            }

            header = if (!TextUtils.isEmpty(pinyin) && !Character.isDigit(
                    pinyin!![0]
                )
            ) {
                pinyin!!.substring(0, 1).uppercase(Locale.getDefault()).let {
                    // Example: pinyin "zhang" gives "Z", while "éclair" uppercases to "É", outside
                    // 65..90, so it gives "#".
                    if (it[0].code !in 65..90) "#" else it
                }
            } else {
                null
            }
            return header
        }
}
