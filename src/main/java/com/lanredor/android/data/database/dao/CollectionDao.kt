/*
 * Room access to collections, including a bookshelf view that tags each row with the literal type
 * 'collection' and counts its publications. The name lookup is blocking, so addCollectionIfNeeded
 * runs it on the IO dispatcher before deciding whether to insert.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MCollection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

@Dao
interface CollectionDao {
    /**
     * The correlated subquery counts link rows in publications_collections for each collection, so
     * Room re-emits when either table changes.
     */
    @Query("SELECT 'collection' AS type, collections.id,collections.name,(SELECT COUNT(*) FROM publications_collections WHERE publications_collections.collection_id = collections.id) AS publicationCount FROM collections ORDER BY collections.name_sort ASC")
    fun observeBookshelfItems(): Flow<List<BookshelfItemModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(collection: MCollection): Long

    /**
     * This method is not suspend, so it blocks. LIMIT 1 returns a single row even if names repeat.
     */
    @Query("SELECT * FROM collections WHERE name = :name LIMIT 1")
    fun getByName(name: String): MCollection?

    // Returns the id of the collection with the same name, inserting it first if none exists.
    suspend fun addCollectionIfNeeded(collection: MCollection): Long =
            withContext(Dispatchers.IO) {
                // The found Int id is widened to Long so that both branches yield the same type as
                // insert's row id.
                getByName(collection.name)?.id?.toLong()
                        ?: insert(collection)
            }

    @Query("DELETE FROM collections WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Update
    suspend fun updateCollection(collection: MCollection)

    @Delete
    suspend fun deleteCollection(collection: MCollection)

    @Query("UPDATE collections SET name = :name WHERE id = :id")
    suspend fun updateName(id: Int, name: String)

    @Query("SELECT * FROM collections ORDER BY name_sort ASC")
    suspend fun getAllSorted(): List<MCollection>
}
