/*
 * Keeps the publications_subjects links between books and subjects: it adds and deletes links and
 * lists a book's subjects. Replacing a book's links deletes all its links and then inserts the new
 * list in one call.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject

@Dao
interface PublicationSubjectDao {

    /**
     * On a conflict the existing row is replaced instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(associations: List<MPublicationSubject>)

    @Query("DELETE FROM publications_subjects WHERE publication_id = (:bookId)")
    suspend fun deleteByBookId(bookId: Int)

    /** Sorted by subject name. Empty when the book has no subject. */
    @Query("SELECT * FROM subjects WHERE id IN (SELECT subject_id FROM publications_subjects WHERE publication_id = (:bookId)) ORDER BY name ASC")
    suspend fun getSubjectsForBook(bookId: Int): List<MSubject>

    /**
     * Not suspending, so it blocks its caller.
     */
    @Query("DELETE FROM publications_subjects WHERE subject_id = (:subjectId)")
    fun deleteBySubject(subjectId: Int)

    /**
     * Gives the book exactly these subjects, in one transaction, so readers never see it without
     * its subjects.
     */
    @Transaction
    suspend fun replaceForSubject(bookId: Int, associations: List<MPublicationSubject>)

    /**
     * The delete must run before the insert; run the other way round, the new links would be wiped
     * with the old ones.
     */
    suspend fun replaceForSubjectAssociations(bookId: Int, associations: List<MPublicationSubject>) {
        deleteByBookId(bookId)
        insertAll(associations)
    }

    @Query("DELETE FROM publications_subjects WHERE subject_id = (:subjectId) AND publication_id = (:bookId)")
    fun deleteBySubjectAndBook(subjectId: Int, bookId: Int)
}
