/*
 * Room access to the authentications table: lookups by row id, identifier or catalog id, targeted
 * updates of title and update time, whole-row insert, update and delete, and a flow of all rows.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.data.database.bean.Authentication
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
interface AuthenticationDao {
    /**
     * REPLACE overwrites a row with the same primary key, and the result is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(auth: Authentication): Long

    /**
     * Returns null when no row has this identifier.
     */
    @Query("SELECT id FROM authentications WHERE identifier = :identifier")
    suspend fun getIdByIdentifier(identifier: String): Long?

    @Query("UPDATE authentications SET title = :title WHERE identifier = :id AND title != :title")
    suspend fun updateTitle(title: String, id: String)

    @Delete
    suspend fun delete(authentication: Authentication)

    @Query("SELECT * FROM authentications WHERE identifier = :identifier")
    suspend fun getByIdentifier(identifier: String): Authentication?

    @Query("UPDATE authentications SET updated = :updated WHERE identifier = :identifier")
    suspend fun update(identifier: String, updated: Date = Date())

    @Query("SELECT * FROM authentications WHERE catalog_id = :catalogId")
    suspend fun getByCatalogId(catalogId: Int): Authentication?

    @Query("SELECT count(*) FROM authentications")
    suspend fun count(): Int

    @Query("SELECT * FROM authentications WHERE id = :authenticationId")
    suspend fun getAuthenticationById(authenticationId: Int): Authentication?

    @Query("SELECT * FROM authentications WHERE permissions != :permissions")
    suspend fun getWithoutPermissions(permissions: String): List<Authentication>

    /**
     * Lists the oldest update first, and Room re-emits the list whenever the authentications table
     * changes, including after update(identifier) stamps the time.
     */
    @Query("SELECT * FROM authentications ORDER BY updated ASC")
    fun observeAll(): Flow<List<Authentication>>

    /**
     * Matches the stored row by primary key. Unlike the identifier-based update, it rewrites every
     * column.
     */
    @Update
    suspend fun update(authentication: Authentication)
}
