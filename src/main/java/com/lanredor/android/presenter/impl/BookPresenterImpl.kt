/*
 * Imports a book described by an ImportBook into the local library and records it in the Cantook
 * database, and also searches and deletes stored books. Both import entry points go through
 * importBook, which launches a coroutine in the main scope and reports the outcome through a
 * Boolean callback. The work itself runs on the IO dispatcher in importBookInBackground. It
 * derives metadata from the Readium publication, stores a scaled PNG cover and the book file
 * through LibraryIOUtilities, and inserts the MPublication row. It then uses the returned row id
 * to link the author, the series and, when the branding config allows it, the subjects.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import android.graphics.Bitmap
import android.webkit.URLUtil
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.data.database.bean.PublicationExtras
import com.lanredor.android.utils.BitmapUtils
import com.lanredor.android.utils.DebugLog
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.LibraryIOUtilities
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.extensions.readium.audiobookRights
import com.lanredor.android.utils.extensions.readium.readBitmap
import contract.BookContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.filterByRel
import org.readium.r2.shared.util.mediatype.MediaType
import shinetechzz.com.vcleaders.presenter.base.BasePresenter
import java.io.File
import java.io.IOException
import java.util.Date

/**
 * Coroutines come from MainScope, so each launched import starts on the main dispatcher and its
 * callback is invoked there after the IO work returns.
 */
class BookPresenterImpl : BasePresenter<BookContract.View>(), BookContract.Presenter,
        CoroutineScope by MainScope() {

        /**
         * Runs entirely inside withContext(Dispatchers.IO), and any exception thrown here
         * propagates to importBook. The order matters: the publication row must be inserted before
         * any association, because every link row needs its id.
         */
        private suspend fun importBookInBackground(context: Context, book: ImportBook) {
            withContext(Dispatchers.IO) {
                // A null publication throws IllegalArgumentException, which importBook turns into
                // callback(false); passing the check also smart-casts publication to non-null
                // below.
                require(book.publication != null)
                val publication = book.publication
                DebugLog.logMessage("importBook licenseEnd=====" + book.licenseEnd?.toString("yyyy-MM-dd'T'hh:mm:ss"))
                val tempFile = File(book.href)

                // An empty metadata title falls back to the file name, so an href of
                // "/tmp/abc.epub" gives the title "abc".
                val title =
                        publication.metadata.title.takeIf { it.isNotEmpty() } ?: tempFile.nameWithoutExtension
                // Blank author names are dropped and the rest are joined, so ["A", " ", "B"]
                // becomes "A, B"; with no usable names the result is null and no contributor is
                // linked.
                val authorName = publication.metadata.authors.map(Contributor::name)
                        .filter(String::isNotBlank)
                        .joinToString(", ")
                        .takeIf(String::isNotBlank)

                val rating = publication.metadata.get("https://calibre-ebook.com/#rating") as? String ?: ""
                val language = publication.metadata.languages.joinToString(", ")

                val coverLink = OPDSUtilities.getInstance(context).findCoverLink(publication)

                val seriesList = publication.metadata.belongsToSeries
                val subjectEntities = publication.metadata.subjects

                // The href stands in as identifier when the metadata has none; the same value
                // names the imported cover and the database row.
                val identifier = publication.metadata.identifier.let {
                    if (it.isNullOrEmpty()) book.href else it
                }

                val isSample = book.sample
                val adeptLicense: String = book.link?.href ?: ""
                var licenseEndDate: Date? = book.licenseEnd?.toDate()
                // For audiobook manifests the rights end date replaces book.licenseEnd, even when
                // the rights are null, which leaves expires null.
                if (book.mediaType == MediaType.READIUM_AUDIOBOOK_MANIFEST) {
                    val rights = audiobookRights(publication.metadata)
                    licenseEndDate = rights?.end
                }

                // Stays null when there is no cover link or when the bitmap cannot be obtained or
                // scaled.
                val coverPath: String? = coverLink?.let {
                    DebugLog.logMessage("coverPath====" + coverLink.href)
                    // Network URLs are downloaded; any other href is read as a resource of the
                    // publication itself.
                    val cover = if (URLUtil.isNetworkUrl(coverLink.href)) {
                        BitmapUtils.downloadBitmap(coverLink.href)
                    } else {
                        publication.get(coverLink).readBitmap().getOrNull()
                    }
                    cover?.let { BitmapUtils.scaleToLargeBounds(it) }?.let { scaled ->

                        val tmpFile = FileStorage(context).createTempFile("png")
                        tmpFile.outputStream().use {
                            scaled.compress(Bitmap.CompressFormat.PNG, 100, it)
                        }
                        // Blocks this IO thread until the cover import finishes; the returned
                        // path, or null, becomes coverPath.
                        runBlocking {
                            LibraryIOUtilities.importBookCoverToLibrary(identifier, tmpFile, context)?.path
                        }.also {
                            tmpFile.delete()
                            DebugLog.logMessage("coverPath local====" + it)
                        }
                    }
                }

                // The alternate links are kept in PublicationExtras on the stored row.
                val publicationLink = publication.links.filterByRel("alternate").toMutableList()

                // For RWPM media types the asset is reopened to collect its alternate links as
                // well. A failed reopen is skipped silently, and a successful one is closed
                // straight after reading.
                if (book.mediaType.isRwpm) {
                    val reopenedPublication =
                            ReadiumService.getInstance(context).open(book.asset, false).getOrNull()
                    if (reopenedPublication != null) {
                        publicationLink.addAll(reopenedPublication.links.filterByRel("alternate"))
                        reopenedPublication.close()
                    }
                }

                // The stored href is the absolute path of the library copy, not the original temp
                // location.
                val absPath = LibraryIOUtilities.importBookToLibrary(file = tempFile,
                        mediaType = book.mediaType,
                        context = context)
                        .absolutePath

                val newBook = MPublication(
                        identifier = identifier,
                        href = absPath,
                        type = book.mediaType.toString(),
                        title = title,
                        cover = coverPath,
                        source = adeptLicense,
                        sample = isSample,
                        expires = licenseEndDate,
                        rating = rating.toDoubleOrNull(),
                        language = language,
                        extras = PublicationExtras(publicationLink)
                )
                DebugLog.logMessage("coverpath: ${coverPath}")

                val db = CantookDatabase.getInstance(context)
                // The returned row id gates every association below; a value of 0 or less skips
                // the contributor, series and subject links.
                val book_id = db.publicationDao().insertPublication(newBook)
                if (authorName != null) {
                    // The contributor is looked up by the exact joined name string and inserted
                    // only if absent, so "A, B" is stored as a single contributor with role "aut".
                    val contributorId = db.contributorDao().findIdByName(authorName)
                            ?: db.contributorDao()
                                    .insertContributor(MContributor(name = authorName))

                    if (book_id > 0 && contributorId > 0) {
                        val bookContributor = MPublicationContributor(
                                publication_id = book_id.toInt(),
                                contributor_id = contributorId.toInt(),
                                role = "aut"
                        )
                        db.publicationContributorDao().insertAssociation(bookContributor)
                    }
                }

                // When the series has no sortAs value, its plain name is used as the sort key.
                val seriesEntities = seriesList.map {
                    MCollection(
                            identifier = it.identifier,
                            name = it.name,
                            name_sort = it.sortAs ?: it.name
                    )
                }

                val insertSeriesIds = mutableListOf<Long>()
                seriesEntities.forEach {
                    // Ids of 0 or less from addCollectionIfNeeded are left out of the links.
                    val id = db.collectionDao().addCollectionIfNeeded(it)
                    if (id > 0)
                        insertSeriesIds.add(id)
                }
                if (book_id > 0 && insertSeriesIds.isNotEmpty()) {
                    val entities = insertSeriesIds.map {
                        MPublicationCollection(publication_id = book_id.toInt(), collection_id = it.toInt())
                    }
                    db.publicationCollectionDao().insertAssociations(entities)
                }

                val config = BrandingConfig.get(context)

                // Returning here still counts as a successful import; the row, author and series
                // are already saved, and only the subjects are skipped.
                if (!config.features.settings.importCategoriesFromEPUB) return@withContext

                val subjectList = mutableListOf<MSubject>()
                // Subjects without a name are dropped; sortAs overrides name_sort only when it is
                // present.
                subjectEntities?.forEach { it ->
                    val name = it.name
                    if (name != null) {
                        val subject = MSubject(name = name)
                        val sortAs = it.sortAs
                        if (sortAs != null) subject.name_sort = sortAs
                        subject.setIdentifier(it.scheme, it.code)
                        subjectList.add(subject)
                    }
                }

                val insertSubjectIds = mutableListOf<Long>()
                subjectList.forEach {
                    // Subjects without an identifier are matched by name; those with one are
                    // matched by identifier, and a match there also overwrites the stored row
                    // while keeping its id.
                    val subjectId = if (it.identifier.isNullOrBlank()) {
                        var existing = db.subjectDao().getByName(it.name)
                        if (existing == null) {
                            db.subjectDao().insert(it)
                        } else {
                            existing.id.toLong()
                        }
                    } else {
                        var existing = db.subjectDao().getSubjectByIdentifier(it.identifier!!)
                        if (existing == null) {
                            db.subjectDao().insert(it)
                        } else {
                            // Reuse the stored subject's id and refresh its data
                            it.id = existing.id
                            db.subjectDao().updateSubject(it)
                            existing.id.toLong()
                        }
                    }
                    // An insert returning 0 or less adds no link for that subject.
                    if (subjectId > 0)
                        insertSubjectIds.add(subjectId)
                }
                if (book_id > 0 && insertSubjectIds.isNotEmpty()) {
                    val entities = insertSubjectIds.map {
                        MPublicationSubject(publication_id = book_id.toInt(), subject_id = it.toInt())
                    }
                    db.publicationSubjectDao().insertAll(entities)
                }
            }
        }

        /**
         * Runs the background import and then calls callback(true). Any Exception calls
         * callback(false) first and is then printed and logged, so the caller never sees the
         * exception itself.
         */
        private fun importBook(context: Context, book: ImportBook, callback: (Boolean) -> Unit) {
            launch {
                DebugLog.logMessage("tempFile path====" + book.href)
                try {
                    importBookInBackground(context, book)
                    callback(true)
                } catch (e: Exception) {
                    callback(false)
                    e.printStackTrace()
                    DebugLog.logMessage("importBookFromOPDS onError")
                }

            }
        }

        override fun importBookFromOpds(context: Context, book: ImportBook, callback: (Boolean) -> Unit) {

            DebugLog.logMessage("importBookFromOpds-----")
            importBook(context, book, callback)

        }

        /**
         * Filtering is done entirely by the DAO query, and the returned Flow re-emits as the
         * publication data changes.
         */
        override fun searchBooks(context: Context, search: String): Flow<List<MPublicationWithAuthors>> {
            return CantookDatabase.getInstance(context)
                    .publicationDao()
                    .getPublicationsFlow(
                            searchQuery = search
                    )
        }

        /**
         * Removal is delegated to LibraryIOUtilities.deleteBook, and callers must handle the
         * declared IOException.
         */
        @Throws(IOException::class)
        override suspend fun deleteBook(context: Context, book: MPublication) {
            LibraryIOUtilities.deleteBook(book, context)
        }

        /**
         * Uses the same import path as OPDS downloads; only the log tag differs.
         */
        override fun importBookFromSdcard(context: Context, book: ImportBook, callback: (Boolean) -> Unit) {

            DebugLog.logMessage("importBookFromSdcard-----")
            importBook(context, book, callback)
        }
}
