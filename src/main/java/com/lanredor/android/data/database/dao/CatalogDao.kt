/*
 * Room access to catalogs, listed in a shared order of explicit position and then name, with
 * helper queries that filter on the permissions text.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.data.database.bean.Catalog
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(catalog: Catalog):Long

    /**
     * The type check skips rows that already hold the value, so no write happens for them.
     */
    @Query("UPDATE catalogs SET type = :type WHERE id = :id AND type != :type")
    suspend fun updateType(id: Int, type: String)

    @Update
    suspend fun updateCatalog(catalog: Catalog)

    @Delete
    suspend fun deleteCatalog(catalog: Catalog)

    /**
     * IFNULL sends catalogs without a position after any with a position below 999999. For
     * example, positions 2, null, 1 come out as 1, 2, null, with name breaking ties. This method
     * is not suspend and blocks its caller.
     */
    @Query("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC")
    fun getAllSorted(): List<Catalog>

    @Query("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC")
    fun observeAllSorted(): Flow<List<Catalog>>

    @Query("SELECT * FROM catalogs WHERE id = :id")
    suspend fun getById(id: Int): Catalog?

    @Query("SELECT * FROM catalogs WHERE href = :href")
    suspend fun getByHref(href: String): Catalog?

    @Query("SELECT * FROM catalogs WHERE permissions = :value")
    suspend fun getByPermissions(value: String): List<Catalog>

    suspend fun getReadableCatalogs(): List<Catalog> = getByPermissions("read")

    @Query("SELECT * FROM catalogs WHERE permissions != :value")
    suspend fun getWithoutPermissions(value: String): List<Catalog>

    /**
     * Keeps rows whose permissions differ from write. A NULL permissions value fails the != test
     * and is left out.
     */
    suspend fun getNonWritableCatalogs(): List<Catalog> = getWithoutPermissions("write")

    @Query("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC limit 1")
    suspend fun getFirstCatalog(): Catalog?
}
