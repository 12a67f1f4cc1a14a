/*
 * Room access to contributor rows: name lookup, conflict-ignoring insert, deletes, a live shelf
 * listing with publication counts, and pruning of unlinked contributors.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MContributor
import kotlinx.coroutines.flow.Flow

@Dao
interface ContributorDao {
    /**
     * Null when no row has exactly this name; duplicate names yield only one id.
     */
    @Query("SELECT id FROM contributors WHERE name = :name LIMIT 1")
    fun findIdByName(name: String): Long?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertContributor(contributor: MContributor): Long

    @Query("DELETE FROM contributors")
    fun deleteAllContributors()

    /**
     * Tags every row with type 'author' and counts its links in publications_contributors, so
     * unlinked contributors still appear with publicationCount 0.
     */
    @Query("SELECT 'author' as type, contributors.id,contributors.name,(SELECT COUNT(*) FROM publications_contributors WHERE publications_contributors.contributor_id = contributors.id) AS publicationCount FROM contributors ORDER BY contributors.name_sort ASC")
    fun getContributorShelfItems():  Flow<List<BookshelfItemModel>>

    /**
     * Keeps any contributor still linked to at least one publication.
     */
    @Query(
        "DELETE FROM contributors WHERE " +
                "(SELECT COUNT(*) FROM publications_contributors WHERE publications_contributors.contributor_id = contributors.id) = 0",
    )
    suspend fun deleteUnusedContributors()

    @Delete
    fun deleteContributor(contributor: MContributor)
}
