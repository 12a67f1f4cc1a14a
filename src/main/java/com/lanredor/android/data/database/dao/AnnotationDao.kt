/*
 * Stores and reads a book's annotations in the annotations table through Room, with single-row
 * updates addressed by id. The list query is built in code from optional color and text filters
 * plus a sort order. It is then turned into a raw query and passed to rawQueryFlow, whose observed
 * entity makes Room re-emit the list after any change to annotations.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.select
import kotlinx.coroutines.flow.Flow

@Dao
interface AnnotationDao {
    /**
     * REPLACE turns a primary key clash into an overwrite of the stored row, and the returned Long
     * is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(annotation: Annotation): Long

    /**
     * A null color writes SQL NULL into the column.
     */
    @Query("UPDATE annotations SET color = :color, kind = :kind WHERE id = :id")
    suspend fun updateColorAndKind(id: Int, kind: Annotation.Kind, color: Annotation.Color?)

    @Query("SELECT * FROM annotations WHERE id = :id")
    suspend fun getAnnotationById(id: Int): Annotation?

    @Query("SELECT * FROM annotations WHERE publication_id = :bookId ORDER BY total_progression ASC")
    suspend fun getAnnotationsOfBook(bookId: Int): List<Annotation>

    @Query("UPDATE annotations SET note = :note WHERE id = :id")
    suspend fun updateNote(id: Int, note: String?)

    @Query("DELETE FROM annotations WHERE id = :id")
    suspend fun deleteById(id: Int)

    // Builds the query at runtime from the optional filters and the chosen sort order.
    fun annotationsOfBookFlow(
            bookId: Int,
            color: Annotation.Color? = null,
            sortOrder: Annotation.SortOrder = Annotation.SortOrder.PROGRESSION,
            searchQuery: String? = null
    ): Flow<List<Annotation>> =
            select("*")
                    .from("annotations")
                    .whereEquals("publication_id", bookId)
                    .apply { if (color != null) whereEquals("color", color.value) }
                    .apply {
                        // A null query adds no text filter. Otherwise the upper-cased text is
                        // bound twice, once per placeholder, so matching against UPPER(selection)
                        // and UPPER(note) ignores case and finds the text anywhere inside either
                        // column.
                        if (searchQuery != null) {
                            searchQuery.uppercase().let {
                                where(
                                        "UPPER(selection) LIKE '%' || ? || '%' OR UPPER(note) LIKE '%' || ? || '%'",
                                        it,
                                        it,
                                )
                            }
                        }
                    }
                    .apply {
                        // The when has no else branch, so a new SortOrder value will not compile
                        // until it gets a sort here; creation order lists the newest first.
                        val sort =
                                when (sortOrder) {
                                    Annotation.SortOrder.PROGRESSION -> "total_progression ASC"
                                    Annotation.SortOrder.CREATION_DATE -> "created DESC"
                                }
                        orderBy(sort)
                    }
                    .toSupportQuery()
                    .let { rawQueryFlow(it) }

    @RawQuery(observedEntities = [Annotation::class])
    fun rawQueryFlow(query: SupportSQLiteQuery): Flow<List<Annotation>>
}
