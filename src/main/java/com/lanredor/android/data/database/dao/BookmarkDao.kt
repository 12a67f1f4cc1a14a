/*
 * Room access to bookmarks, each tied to a publication by publication_id. The bookmark whose id is
 * stored as the publication's current_bookmark_id is handled apart: both the duplicate search and
 * the observed list leave it out.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import kotlinx.coroutines.flow.Flow

@Dao
interface BookmarkDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmark: Bookmark): Long

    @Update
    suspend fun updateBookmark(bookmark: Bookmark)

    @Query("DELETE FROM bookmarks WHERE id = :id")
    suspend fun deleteById(id: Int)

    /**
     * IS NOT, unlike !=, is true when compared with NULL, so a publication with no current
     * bookmark excludes nothing. Among rows with the same href and exactly equal progression, the
     * most recently updated one is returned.
     */
    @Query(
            "SELECT * FROM bookmarks WHERE publication_id = :publicationId AND href = :href AND progression = :progression AND id IS NOT :currentBookmarkId ORDER BY updated DESC LIMIT 1",
    )
    suspend fun findLatestMatching(
            publicationId: Int,
            currentBookmarkId: Int?,
            href: String,
            progression: Double,
    ): Bookmark?

    @Transaction
    suspend fun findBookmarkForPublication(
            publication: MPublication,
            bookmark: Bookmark,
    ): Bookmark? = findLatestMatching(
            publicationId = publication.id,
            currentBookmarkId = publication.currentBookmarkId,
            href = bookmark.href,
            progression = bookmark.progression
    )

    @Query("SELECT * FROM bookmarks WHERE publication_id = :id")
    suspend fun getBookmarksByPublicationId(id: Long): List<Bookmark>

    /**
     * When current_bookmark_id is NULL, the subquery yields NULL and every bookmark of the book
     * stays. Ties in progression show the newest created first.
     */
    @Query(
            "SELECT * FROM bookmarks WHERE publication_id = :bookId AND id IS NOT (SELECT current_bookmark_id FROM publications WHERE id = :bookId) ORDER BY total_progression ASC, created DESC",
    )
    fun observeBookmarksForBook(bookId: Int): Flow<List<Bookmark>>

    /**
     * This method is not suspend, so it blocks the calling thread.
     */
    @Query("DELETE FROM bookmarks")
    fun deleteAll()
}
