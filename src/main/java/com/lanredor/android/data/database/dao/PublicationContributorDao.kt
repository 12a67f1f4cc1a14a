/*
 * Room access to publications_contributors links: a REPLACE insert of one link and three reads
 * that resolve a publication's contributors through the link table, as rows once, as a live Flow,
 * or as names.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublicationContributor
import kotlinx.coroutines.flow.Flow

@Dao
interface PublicationContributorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAssociation(association: MPublicationContributor)

    /**
     * There is no ORDER BY, so contributor order is whatever SQLite returns.
     */
    @Query(
        "SELECT * FROM contributors " +
                "WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (:bookId))"
    )
    fun getContributorsForPublication(bookId: Int): List<MContributor>

    /**
     * Same query as the one above, but re-emits whenever Room sees the contributors or link table
     * change.
     */
    @Query(
        "SELECT * FROM contributors " +
                "WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (:bookId))"
    )
    fun observeContributorsForPublication(bookId: Int): Flow<List<MContributor>>

    @Query(
        "SELECT name FROM contributors " +
                "WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (:bookId))"
    )
    suspend fun getContributorNames(bookId: Int): List<String>
}
