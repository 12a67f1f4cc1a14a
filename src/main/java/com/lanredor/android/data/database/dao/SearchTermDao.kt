package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.data.database.bean.SearchTerm
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchTermDao {
    /** A publication's searches, the most recent first. */
    @Query("SELECT * FROM search_terms WHERE publication_id = :bookId ORDER BY updated DESC")
    fun observeByBookId(bookId: Int): Flow<List<SearchTerm>>

    /** Null when this search was never made in the publication. */
    @Query("SELECT * FROM search_terms WHERE term = :term AND publication_id = :bookId ORDER BY updated DESC LIMIT 1")
    suspend fun findLatestMatching(term: String, bookId: Int): SearchTerm?

    @Insert
    suspend fun insert(searchTerm: SearchTerm): Long

    @Update
    suspend fun updateSearchTerm(searchTerm: SearchTerm)
}
