/*
 * Declares the Room queries on the subjects table, including the rows the bookshelf shows as
 * categories. SubjectDaoImpl carries the same SQL, where each suspend function takes a
 * Continuation.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MSubject
import kotlinx.coroutines.flow.Flow

@Dao
interface SubjectDao {
    /**
     * The subjects as the bookshelf's categories: the constant 'category' fills the type column of
     * BookshelfItemModel, and a subject with no publications counts 0.
     */
    @Query("SELECT 'category' AS type, subjects.id,subjects.name,(SELECT COUNT(*) FROM publications_subjects WHERE publications_subjects.subject_id = subjects.id) AS publicationCount FROM subjects ORDER BY subjects.name_sort ASC")
    fun observeBookshelfItems(): Flow<List<BookshelfItemModel>>

    /**
     * REPLACE: on a key or unique conflict, the old subject row is removed and this one is written
     * in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(subject: MSubject): Long

    @Update
    suspend fun updateSubject(subject: MSubject)

    /**
     * LIMIT 1 returns a single row when several subjects share a name.
     */
    @Query("SELECT * FROM subjects WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): MSubject?

    @Query("SELECT * FROM subjects WHERE identifier = :identifier")
    suspend fun getSubjectByIdentifier(identifier: String): MSubject?

    @Query("DELETE FROM subjects WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Sets only name. name_sort, which getAll and observeBookshelfItems order by, keeps its old
     * value.
     */
    @Query("UPDATE subjects SET name = :name WHERE id = :id")
    suspend fun updateName(id: Int, name: String)

    @Query("SELECT * FROM subjects ORDER BY name_sort ASC")
    suspend fun getAll(): List<MSubject>
}
