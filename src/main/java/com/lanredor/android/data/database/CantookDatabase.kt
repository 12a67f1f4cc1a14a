/*
 * Declares the Room database of twelve entity tables and the SearchablePublication view at schema
 * version 5, with one abstract accessor per DAO and a process-wide instance from getInstance. Date
 * fields of entities and DAO parameters go through DateConverter. getInstance builds the database
 * with Room's defaults, so the file name and version here decide which stored data is opened.
 */
package com.lanredor.android.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.data.database.bean.SearchTerm
import com.lanredor.android.data.database.bean.SearchablePublication
import com.lanredor.android.data.database.dao.AnnotationDao
import com.lanredor.android.data.database.dao.AuthenticationDao
import com.lanredor.android.data.database.dao.BookmarkDao
import com.lanredor.android.data.database.dao.CatalogDao
import com.lanredor.android.data.database.dao.CollectionDao
import com.lanredor.android.data.database.dao.ContributorDao
import com.lanredor.android.data.database.dao.PublicationCollectionDao
import com.lanredor.android.data.database.dao.PublicationContributorDao
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.data.database.dao.PublicationSubjectDao
import com.lanredor.android.data.database.dao.SearchTermDao
import com.lanredor.android.data.database.dao.SubjectDao

/**
 * The library's database. Its implementation, CantookDatabase_Impl, and the DAO implementations
 * are kept by hand in Java, in the form Room's compiler gives them.
 */
@Database(
    entities = [
        Annotation::class, Authentication::class, Bookmark::class, Catalog::class, MCollection::class,
        MContributor::class, MPublication::class, MPublicationCollection::class,
        MPublicationContributor::class, MPublicationSubject::class, MSubject::class, SearchTerm::class
    ],
    views = [SearchablePublication::class],
    version = 5
)
/**
 * Registered on the database, the converter applies to every entity and DAO, not only one.
 */
@TypeConverters(DateConverter::class)
abstract class CantookDatabase : RoomDatabase() {
    /**
     * Callers get each table's queries through these accessors on the instance from getInstance.
     */
    abstract fun annotationDao(): AnnotationDao
    abstract fun authenticationDao(): AuthenticationDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun catalogDao(): CatalogDao
    abstract fun collectionDao(): CollectionDao
    abstract fun contributorDao(): ContributorDao
    abstract fun publicationDao(): PublicationDao
    abstract fun publicationCollectionDao(): PublicationCollectionDao
    abstract fun publicationContributorDao(): PublicationContributorDao
    abstract fun publicationSubjectDao(): PublicationSubjectDao
    abstract fun subjectDao(): SubjectDao
    abstract fun searchTermDao(): SearchTermDao

    companion object {
        /**
         * Renaming the file makes Room open a new, empty database beside the old one.
         */
        private const val NAME = "cantook.db"

        /**
         * Volatile so that a thread skipping the lock still sees the fully built instance another
         * thread stored.
         */
        @Volatile
        private var instance: CantookDatabase? = null

        /** The app's one database, opened on first use. */
        fun getInstance(context: Context): CantookDatabase =
            instance ?: synchronized(this) {
                // The application context keeps the process-wide database from holding an
                // activity. No migrations are added, so Room fails to open a file whose stored
                // version differs from 5 unless one is added to this builder.
                instance ?: Room.databaseBuilder(context.applicationContext, CantookDatabase::class.java, NAME)
                    .build()
                    .also { instance = it }
            }
    }
}
