/*
 * Keeps the bookshelf criteria in a state flow and turns each new value into a database query for
 * publications with their authors, optionally narrowed by a title search. Each setter swaps in a
 * modified copy of Options through updateValue. Every new options value then restarts the query
 * through flatMapLatest. Options derives the query arguments (media types, sample flags, exact
 * progress values, a progress range and the sort) from its boolean toggles.
 */
package com.lanredor.android.ui.bookshelf

import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.data.database.bean.PublicationFilter
import com.lanredor.android.data.database.dao.PublicationContributorDao
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.utils.extensions.android.updateValue
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Pipeline reactive qui résout les critères courants en flux de publications.
 * [options] expose l'état transverse (filtre, tri, recherche, formats, progression) —
 * chaque contrôleur le lit et y écrit via les setters.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PublicationFetcher(
    private val publicationDao: PublicationDao,
    private val publicationContributorDao: PublicationContributorDao,
    options: Options = Options(),
) {

    /**
     * The only mutable state here; callers see it read-only through options, so changes go through
     * the setters below.
     */
    private val optionsState = MutableStateFlow(options)
    val options: StateFlow<Options> = optionsState.asStateFlow()

    /**
     * Flux réactif des livres, mis à jour à chaque changement de tri ou de filtre.
     */
    val publications: Flow<List<MPublicationWithAuthors>> = this.options
        .flatMapLatest {
            // Because of flatMapLatest, a change of options drops the previous query flow, so
            // collectors never get results for stale criteria.
            val flow = publicationDao.getPublicationsFlow(
                filter = it.filter,
                sort = it.resolvedSort,
                mediatypes = it.mediaTypes,
                sampleList = it.sampleCounts,
                statusNotStartedAndFinishedList = it.statusValues,
                statusReadingStart = it.readingProgressMin,
                statusReadingEnd = it.readingProgressMax,
            )
            // Search runs in memory on each emitted list, after the query. A null, empty or blank
            // query passes the list through unchanged. Matching is substring and case-insensitive,
            // so "dune" matches "Dune Messiah".
            if (!it.searchQuery.isNullOrBlank()) {
                // flow approach to return a list filtered by search query
                flow.map { list ->
                    list.filter { publication ->
                        publication.publication.title.contains(it.searchQuery, ignoreCase = true)
                    }
                }
            } else {
                flow
            }
        }

    data class Options(
        val filter: PublicationFilter? = null,
        val sort: SortOption? = null,
        val searchQuery: String? = null,
        val displayEpub: Boolean = true,
        val displayPdf: Boolean = true,
        val displayAudiobook: Boolean = true,
        val displaySamples: Boolean = true,
        val statusReading: Boolean = true,
        val statusNotStarted: Boolean = true,
        val statusFinished: Boolean = true,
    ) {
        /**
         * Precedence is an explicit sort, then the filter's default sort, then SortOption.default;
         * with sort and filter both null the global default is used.
         */
        val resolvedSort: SortOption get() = sort ?: filter?.defaultSort ?: SortOption.default

        /** Types de média activés selon les toggles. */
        val mediaTypes: List<MediaType>
            get() = buildList {
                if (displayEpub) add(MediaType.EPUB)
                // One toggle can add several media types; with only displayPdf on, the list is
                // [PDF, LCP_PROTECTED_PDF].
                if (displayPdf) {
                    add(MediaType.PDF)
                    add(MediaType.LCP_PROTECTED_PDF)
                }
                if (displayAudiobook) {
                    add(MediaType.READIUM_AUDIOBOOK)
                    add(MediaType.READIUM_AUDIOBOOK_MANIFEST)
                    add(MediaType.LCP_PROTECTED_AUDIOBOOK)
                }
            }

        /** Valeurs d'échantillon acceptées : 0 seul, ou 0 et 1 si les échantillons sont affichés. */
        val sampleCounts: List<Int>
            get() = if (displaySamples) listOf(0, 1) else listOf(0)

        /**
         * Reflects the toggles back as the same enum values that toggleFormat accepts; with all
         * four toggles on, every type handled there is present.
         */
        val formats: Set<BookshelfItemType>
            get() = buildSet {
                if (displayEpub) add(BookshelfItemType.EPUB)
                if (displayPdf) add(BookshelfItemType.PDF)
                if (displayAudiobook) add(BookshelfItemType.AUDIOBOOK)
                if (displaySamples) add(BookshelfItemType.SAMPLES)
            }

        val statuses: Set<ReadingStatus>
            get() = buildSet {
                if (statusReading) add(ReadingStatus.READING)
                if (statusNotStarted) add(ReadingStatus.NOT_STARTED)
                if (statusFinished) add(ReadingStatus.FINISHED)
            }

        /**
         * With reading enabled, the bounds sit just inside 0 and 1, so the range covers partial
         * progress but not the exact 0.0 and 1.0 values. With it disabled, min -1.0 is above max
         * -2.0, so no value can lie between them.
         */
        val readingProgressMin: Double
            get() = if (statusReading) 0.00000001 else -1.0
        val readingProgressMax: Double
            get() = if (statusReading) 0.99999999 else -2.0

        /**
         * Exact progress values, separate from the range: 0.0 for not started and 1.0 for
         * finished; with both off, the list is empty.
         */
        val statusValues: List<Double>
            get() = buildList {
                if (statusNotStarted) add(0.0)
                if (statusFinished) add(1.0)
            }
    }

    /**
     * Each call changes one flag in a copy, which emits new options and restarts the publications
     * query.
     */
    fun toggleFormat(selected: Boolean, item: BookshelfItemType) {
        optionsState.updateValue {
            when (item) {
                BookshelfItemType.EPUB -> copy(displayEpub = selected)
                BookshelfItemType.PDF -> copy(displayPdf = selected)
                BookshelfItemType.AUDIOBOOK -> copy(displayAudiobook = selected)
                BookshelfItemType.SAMPLES -> copy(displaySamples = selected)
            }
        }
    }

    fun setFilter(filter: PublicationFilter?) {
        optionsState.updateValue { copy(filter = filter) }
    }

    /**
     * setFilter keeps this explicit sort, so after a call here it also overrides the defaultSort
     * of any later filter.
     */
    fun setSort(item: SortOption) {
        optionsState.updateValue { copy(sort = item) }
    }

    /**
     * Same copy-one-flag pattern as toggleFormat; READING affects the progress range, the other
     * two affect statusValues.
     */
    fun toggleStatus(selected: Boolean, item: ReadingStatus) {
        optionsState.updateValue {
            when (item) {
                ReadingStatus.READING -> copy(statusReading = selected)
                ReadingStatus.NOT_STARTED -> copy(statusNotStarted = selected)
                ReadingStatus.FINISHED -> copy(statusFinished = selected)
            }
        }
    }

}
