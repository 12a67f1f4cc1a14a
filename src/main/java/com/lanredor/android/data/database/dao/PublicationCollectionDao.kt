/*
 * Maintains the publications_collections link table: adding and removing single or bulk links,
 * swapping a publication's whole set of links atomically, and reading the collections a
 * publication belongs to.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublicationCollection

@Dao
interface PublicationCollectionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAssociations(association: List<MPublicationCollection>)

    @Query("DELETE FROM publications_collections WHERE publication_id = (:bookId)")
    suspend fun deleteByPublicationId(bookId: Int)

    @Query("DELETE FROM publications_collections WHERE collection_id = (:collectionId)")
    fun deleteByCollectionId(collectionId: Int)

    /**
     * Old links are deleted before the given list is inserted, both in one transaction, so a
     * failed insert rolls back the delete; rows in the list are not checked against bookId.
     */
    @Transaction
    suspend fun insertCollectionAssociations(bookId: Int, collectionAssociations: List<MPublicationCollection>) {
        deleteByPublicationId(bookId)
        insertAssociations(collectionAssociations)
    }

    /**
     * Sorted by collection name; returns an empty list when the publication has no links.
     */
    @Query(
        "SELECT * FROM collections c " +
                "WHERE id IN (SELECT pc.collection_id FROM publications_collections AS pc WHERE pc.publication_id = (:bookId)) " +
                "ORDER BY name ASC"
    )
    suspend fun getCollectionsForPublication(bookId: Int): List<MCollection>

    @Query("DELETE FROM publications_collections WHERE collection_id = (:collectionId) AND publication_id = (:bookId)")
    fun deleteAssociation(collectionId: Int, bookId: Int)
}
