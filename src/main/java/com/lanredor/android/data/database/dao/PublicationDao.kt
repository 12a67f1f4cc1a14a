/*
 * Stores and queries publications and their reading bookmarks through Room. setCurrentLocation
 * runs as one transaction: it checks that the publication exists, stores progression and the
 * finished flag, then updates the current bookmark or inserts one and links it.
 * getPublicationsFlow builds SQL step by step with the select builder, adding the filter, media
 * type, sample, status and search conditions, the contributor joins, grouping and sorting. The
 * finished query goes to observePublicationsWithAuthors, which returns a Flow that queries again
 * when the observed tables change. The other methods are single-statement reads, writes and
 * existence checks.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.lanredor.android.data.database.select
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.data.database.bean.PublicationFilter
import com.lanredor.android.ui.bookshelf.SortOption
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

@Dao
interface PublicationDao {

    /**
     * With REPLACE, a row whose key clashes is replaced, and the returned Long is the row id of
     * the row written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPublication(publication: MPublication): Long

    @Delete
    fun deletePublication(publication: MPublication)

    /**
     * Room wraps the whole body in one transaction, so the existence check, the progression writes
     * and the bookmark insert or update are committed together.
     */
    @Transaction
    suspend fun setCurrentLocation(publicationId: Int, locator: Locator) {
        // A missing publication produces a non-fatal Crashlytics report and nothing is saved.
        if (!existsById(publicationId)) {
            // log attaches the publication id and locator to the report that recordException then
            // sends as a non-fatal event.
            FirebaseCrashlytics.getInstance().run {
                log("setCurrentLocation(publicationId = $publicationId, locator = $locator)")
                recordException(
                    IllegalArgumentException(
                        "Tried to set the current location of non-existing Publication"
                    )
                )
            }
            return
        }

        // When totalProgression is null, neither progression nor finished changes, but the
        // bookmark below is still saved. For example, 0.42 stores 0.42 and leaves finished as it
        // was.
        locator.locations.totalProgression?.let { progression ->
            updateProgression(publicationId, progression)

            // This is an exact comparison, so 0.999 does not mark the book finished, and nothing
            // here ever sets finished back to false.
            if (progression == 1.0) {
                updateFinished(publicationId, true)
            }
        }

        // The bookmark found through current_bookmark_id has its locator changed in place and is
        // written back by its primary key.
        getCurrentBookmark(publicationId)?.let { currentBookmark ->
            currentBookmark.locator = locator
            updateBookmark(currentBookmark)
        } ?: run {
            // The new row id becomes current_bookmark_id, so the next call for this publication
            // takes the update branch instead.
            val newId = insertBookmark(Bookmark(publicationId = publicationId, locator = locator))
            updateCurrentBookmarkId(publicationId, newId)
        }
    }

    /**
     * Every parameter left null adds no condition. When no sort is given, it comes from the
     * filter's defaultSort, or from SortOption.default when there is no filter.
     */
    fun getPublicationsFlow(
        filter: PublicationFilter? = null,
        sort: SortOption = filter?.defaultSort ?: SortOption.default,
        mediatypes: List<MediaType>? = null,
        sampleList: List<Int>? = null,
        statusNotStartedAndFinishedList: List<Double>? = null,
        statusReadingStart: Double? = null,
        statusReadingEnd: Double? = null,
        searchQuery: String? = null
    ): Flow<List<MPublicationWithAuthors>> {
        // GROUP_CONCAT gives each publication its distinct contributor names joined with commas.
        // It is NULL when the left joins find no contributor.
        val query = select("p.*", "GROUP_CONCAT(DISTINCT cont.name) AS authors")
            .from("publications p")
            .apply {
                // At most one filter variant is added. Each category, author or collection variant
                // binds the filter's id in a subquery on the matching link table.
                when (filter) {
                    is PublicationFilter.Categories -> {
                        where(
                            "p.id IN (SELECT publication_id FROM publications_subjects WHERE subject_id=?)",
                            filter.id
                        )
                    }

                    is PublicationFilter.Author -> {
                        where(
                            "p.id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id=? )",
                            filter.id
                        )
                    }

                    is PublicationFilter.Collections -> {
                        where(
                            "p.id IN (SELECT publication_id FROM publications_collections WHERE collection_id=?)",
                            filter.id
                        )
                    }

                    is PublicationFilter.ExpiringSoon -> {
                        // A 7-day window in milliseconds is 1000*60*60*24*7 = 604,800,000.
                        // p.expires is compared directly against endTime.time in milliseconds:
                        // it falls in the 7 days up to endTime, not after it.
                        val reference = filter.endTime.time
                        where(
                            "? - p.expires >= 0 AND ? - p.expires < (1000*60*60*24*7)",
                            reference,
                            reference
                        )
                    }

                    is PublicationFilter.RecentlyAdded -> {
                        // updated = created keeps only books never touched since being added.
                        // p.created is stored in milliseconds, like currentTime.time.
                        val reference = filter.currentTime.time
                        where(
                            "p.updated = p.created AND ? - p.created < (1000*60*60*24*7)",
                            reference
                        )
                    }

                    is PublicationFilter.RecentlyRead -> {
                        where("p.updated > 0 AND p.updated != p.created AND p.finished = 0")
                    }

                    null -> {
                        // no op
                    }
                }
            }.whereIn("p.type", mediatypes?.map { it.toString() })
            .whereIn("p.sample", sampleList)
            .apply {
                // The status condition is added only when all three values are given, with one
                // placeholder per list entry. For example, [0.0, 1.0] with 0.01 and 0.99 becomes
                // "(p.progression IN (?, ?) OR p.progression BETWEEN (?) AND (?))", bound to 0.0,
                // 1.0, 0.01 and 0.99. The outer parentheses keep the OR grouped.
                if (statusNotStartedAndFinishedList != null && statusReadingStart != null && statusReadingEnd != null) {
                    where(
                        "(p.progression IN (${
                            statusNotStartedAndFinishedList.joinToString(", ") 
                            { "?" }
                        }) OR p.progression BETWEEN (?) AND (?))",
                        *statusNotStartedAndFinishedList.toTypedArray(),
                        statusReadingStart,
                        statusReadingEnd
                    )
                }

                // The search text is uppercased once, and each column is uppercased in SQL, so
                // matching ignores case. The text is bound once for each of the four LIKE clauses,
                // and any % or _ in it acts as a LIKE wildcard.
                if (searchQuery != null) {
                    val query = searchQuery.uppercase()
                    // p.id is limited to the ids that searchable_publications matches in its
                    // title, contributors, collections or categories column.
                    whereInSubquery(
                        field = "p.id",
                        select = select("id")
                            .from("searchable_publications")
                            .where(
                                """
                            UPPER(title) LIKE '%' || ? || '%'
                         OR UPPER(contributors) LIKE '%' || ? || '%'
                         OR UPPER(collections) LIKE '%' || ? || '%'
                         OR UPPER(categories) LIKE '%' || ? || '%'
                    """,
                                query,
                                query,
                                query,
                                query
                            )
                    )
                }
            }
            .leftJoin("publications_contributors pcont", "pcont.publication_id = p.id")
            .leftJoin("contributors cont", "pcont.contributor_id = cont.id")
            .groupBy("p.id")
            .let {
                // Each option picks one ORDER BY expression, and p.title ASC is then passed to
                // orderBy as well. AUTHOR sorts on the concatenated authors alias, so a book is
                // ordered by its whole joined name string.
                when (sort) {
                    SortOption.TITLE -> it.orderBy("p.title ASC")
                    SortOption.AUTHOR -> it.orderBy("authors ASC")
                    SortOption.DATE_LAST_READ -> it.orderBy("p.updated DESC")
                    SortOption.DATE_CREATED -> it.orderBy("p.created DESC")
                    SortOption.EXPIRES -> it.orderBy("p.expires DESC")
                }
            }.orderBy("p.title ASC")
            .toSupportQuery()
        // The generated SQL is logged at debug level.
        Timber.d("getPublicationsFlow() -> ${query.sql}")
        return observePublicationsWithAuthors(query)
    }

    /**
     * The returned Flow runs the query again whenever the tables behind MPublication or
     * MContributor change.
     */
    @RawQuery(observedEntities = [MPublication::class, MContributor::class])
    fun observePublicationsWithAuthors(query: SupportSQLiteQuery): Flow<List<MPublicationWithAuthors>>

    /**
     * REPLACE also applies here, and setCurrentLocation stores the returned row id as the current
     * bookmark id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: Bookmark): Long

    /**
     * The result is null when the publication has no current_bookmark_id or does not exist.
     */
    @Query("SELECT * FROM bookmarks WHERE id = (SELECT current_bookmark_id FROM publications WHERE id = :publicationId)")
    suspend fun getCurrentBookmark(publicationId: Int): Bookmark?

    @Update
    suspend fun updateBookmark(bookmark: Bookmark)

    @Update
    suspend fun updatePublication(mPublication: MPublication)

    /**
     * The Long id that insertBookmark returns is passed in here unchanged.
     */
    @Query("UPDATE publications SET current_bookmark_id = :currentBookmarkId WHERE id = :publicationId")
    suspend fun updateCurrentBookmarkId(
        publicationId: Int,
        currentBookmarkId: Long
    )

    @Query("UPDATE publications SET progression = :progression WHERE id = :publicationId")
    suspend fun updateProgression(publicationId: Int, progression: Double)

    /**
     * Room stores the Boolean as 0 or 1, which is the value the RecentlyRead filter compares
     * against with p.finished = 0.
     */
    @Query("UPDATE publications SET finished = :finished WHERE id = :publicationId")
    suspend fun updateFinished(publicationId: Int, finished: Boolean)

    /**
     * The default Date() is created at each call, so it stamps the current time. The RecentlyRead
     * and RecentlyAdded filters depend on whether updated still equals created.
     */
    @Query("UPDATE publications SET updated = :updated WHERE id = :bookId")
    suspend fun updateUpdatedTime(bookId: Int, updated: Date = Date())

    /**
     * A null expiresTime clears the stored expiry.
     */
    @Query("UPDATE publications SET expires = :expiresTime WHERE id = :bookId")
    suspend fun updateExpiresTime(bookId: Int, expiresTime: Date?)

    /**
     * The result is null when no row has this id.
     */
    @Query("SELECT * FROM publications WHERE id = :id")
    suspend fun getPublicationById(id: Int): MPublication?

    @Query("SELECT * FROM publications WHERE source = :mSource AND sample != 1")
    suspend fun getNonSamplePublications(mSource: String): List<MPublication>

    /**
     * Every row's source is returned, duplicates included.
     */
    @Query("SELECT source FROM publications")
    suspend fun getAllSources(): List<String>

    /**
     * SQLite returns EXISTS as 0 or 1, and Room maps that to a Boolean.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE source = :href)")
    suspend fun existsBySource(href: String): Boolean

    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE id = :id)")
    suspend fun existsById(id: Int): Boolean

    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE identifier = :mIdentifier)")
    suspend fun existsByIdentifier(mIdentifier: String): Boolean

    /**
     * This matches the href wrapped in double quotes anywhere in the extras text. For example,
     * a.epub matches extras that contain "a.epub" in quotes.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE extras LIKE '%\"' || :href || '\"%')")
    suspend fun hasPublicationWithHref(href: String): Boolean

    /**
     * This is the complement of getNonSamplePublications for the same source: sample = 1 here,
     * sample != 1 there.
     */
    @Query("SELECT * FROM publications WHERE source = :mSource AND sample = 1")
    suspend fun getSamplePublications(mSource: String): List<MPublication>

    @Query("SELECT * FROM publications WHERE identifier = :identifier")
    suspend fun getPublicationByIdentifier(identifier: String): MPublication?

    @Query("SELECT * FROM publications")
    suspend fun getAllPublications(): List<MPublication>

    /**
     * This method is not suspend, so it blocks its caller. Room rejects such calls on the main
     * thread by default. The author identifier string is resolved to contributor ids and then to
     * publication ids.
     */
    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id IN (SELECT id FROM contributors WHERE identifier = :authorId))")
    fun getPublicationsByAuthorId(authorId: String): List<MPublication>

    /**
     * Unlike getPublicationsByAuthorId, this matches contributor_id directly rather than going
     * through the contributor's identifier.
     */
    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id = :contributorId)")
    fun findPublicationsByContributorId(contributorId: String): List<MPublication>
}
