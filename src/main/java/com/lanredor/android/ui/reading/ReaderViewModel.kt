/*
 * Holds the reading session for one open publication and turns user intents into navigator events
 * and database writes. Book details, the current locator and the loading and fullscreen flags live
 * in one state flow. The navigator's locator stream fills that flow, saves the reading location
 * and updates the back and forward history. Orders for the screen, such as jumping to a locator or
 * opening a panel, go out through a buffered channel exposed as events. Searches run through a
 * Readium search iterator that a Pager reads through SearchLocatorSource, while bookmarks,
 * annotations and settings go through DAOs and AppSettings flows.
 */
package com.lanredor.android.ui.reading

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.lanredor.android.R
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.SearchTerm
import com.lanredor.android.utils.extensions.android.getApplicationStringFormatted
import com.lanredor.android.utils.extensions.formatPercent
import com.lanredor.android.utils.extensions.readium.tableOfContentsWithPositions
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.shared.publication.services.search.SearchException
import org.readium.r2.shared.publication.services.search.SearchIterator
import org.readium.r2.shared.publication.services.search.search
import org.readium.r2.shared.util.Try
import timber.log.Timber

/**
 * positionCount is the total shown in progression text, and the go-to-position action is hidden
 * when it is 0.
 */
class ReaderViewModel(
    application: Application,
    val bookId: Long,
    val publication: Publication,
    val positionCount: Int,
    val navigatorKind: AppSettings.PublicationKind,
) : AndroidViewModel(application) {

    /**
     * The book stays null until either the database read in init or the navigator's first reported
     * location fills it in.
     */
    data class State(
        val loading: Boolean = false,
        val fullscreen: Boolean = true,
        val locator: Locator? = null,
        val book: MPublication? = null,
        val authors: String? = null,
    )

    data class Theme(
        @ColorInt val content: Int? = null,
        @ColorInt val background: Int? = null,
        val dark: Boolean = false,
    )

    /**
     * Only this class writes the state; callers get the read-only view below.
     */
    private val mutableState = MutableStateFlow(State())
    val state = mutableState.asStateFlow()

    /**
     * Buffered, so sends from launched coroutines do not wait for the screen to collect.
     * receiveAsFlow hands each event to a single collector only.
     */
    private val eventChannel = Channel<ReaderAction>(Channel.BUFFERED)
    val events = eventChannel.receiveAsFlow()

    val theme = MutableStateFlow(Theme())

    private val publicationDao = CantookDatabase.getInstance(application).publicationDao()
    private val contributorDao = CantookDatabase.getInstance(application).publicationContributorDao()
    private val bookmarkDao = CantookDatabase.getInstance(application).bookmarkDao()

    /**
     * Set by goBack and goForward to the locator they jump to, so that updateLastLocator does not
     * push that jump onto the history a second time.
     */
    private var lastLocator: Locator? = null
    /**
     * The open iterator of the current search; it is closed and replaced on each new query, on
     * cancel and when the model is cleared.
     */
    private var searchIterator: SearchIterator? = null
    /**
     * The last query run, which lets search ignore the same query repeated.
     */
    var searchQuery: String? = null
        private set

    init {
        // Marks the book as opened now, then loads it and its contributors' names joined with ",
        // ", where an empty name list gives null authors.
        viewModelScope.launch {
            publicationDao.updateUpdatedTime(bookId.toInt())
            val book = publicationDao.getPublicationById(bookId.toInt())
            val authors = book?.let { contributorDao.getContributorNames(it.id).joinToString(", ").ifEmpty { null } }
            // The navigator may have read the book again already, with its current bookmark: that copy is kept.
            mutableState.update { it.copy(book = it.book ?: book, authors = authors) }
        }
    }

    /**
     * Computed once in the background when the model is built, and callers await the result.
     */
    val tableOfContents: Deferred<List<Link>> = viewModelScope.async(Dispatchers.Default) {
        publication.tableOfContentsWithPositions()
    }
    /**
     * Fed by updateLastLocator and by the navigator's locator stream, and read by goBack and
     * goForward.
     */
    private val locatorHistory = LocatorHistory()

    val canGoBack: Boolean
        get() = locatorHistory.hasPrevious

    val canGoForward: Boolean
        get() = locatorHistory.hasNext

    /**
     * Used only as a trigger, so any change to this book's bookmarks makes isBookmarked look up
     * again.
     */
    private val bookmarks = bookmarkDao.observeBookmarksForBook(bookId.toInt())

    /**
     * Recomputed whenever the state or the bookmark list changes, and false until both a locator
     * and the book are known. It builds a Bookmark for the current locator and asks the DAO for a
     * match, so the DAO decides what counts as the same bookmark. It is started eagerly, so value
     * is usable at once.
     */
    val isBookmarked = state.combine(bookmarks) { state, _ ->
        val locator = state.locator ?: return@combine false
        val mPublication = state.book ?: return@combine false

        val bookmark = Bookmark(
            publicationId = mPublication.id,
            locator = locator,
        )

        bookmarkDao.findBookmarkForPublication(mPublication, bookmark) != null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val appSettings = AppSettings(application)

    val orientation = appSettings.orientationFlow

    /**
     * Started eagerly, so value holds false until the stored setting arrives.
     */
    val alwaysDisplayProgression = appSettings.progressionDisplayFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * formatProgression reads value from this flow as its default template.
     */
    val progressionTemplate = appSettings.progressionTemplateFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings.ProgressionTemplate.default)

    val preventScreenTimeout = appSettings.preventScreenTimeoutFlow

    val turnPagesWithVolumeButtons = appSettings.turnPagesWithVolumeButtonsFlow

    val preferBottomSheetNav = appSettings.preferBottomSheetNavFlow

    /**
     * Combined with the bottom-sheet preference, so fullscreen is true when either one is true. It
     * reads true until both sources have emitted and starts only on first collection.
     */
    var fullscreenRequest = MutableStateFlow(false)
    val fullscreen = preferBottomSheetNav
        .combine(fullscreenRequest) { prefer, requested ->
            prefer || requested
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, true)

    private val searchTermDao = CantookDatabase.getInstance(application).searchTermDao()

    private val mutableDecorations = MutableStateFlow<List<Decoration>>(emptyList())
    val decorations: StateFlow<List<Decoration>>
        get() = mutableDecorations

    private val mutableSearchLocators = MutableStateFlow<List<Locator>>(emptyList())
    val searchLocators: StateFlow<List<Locator>>
        get() = mutableSearchLocators

    // Recreated on each new search or cancellation to reload the results.
    private val pagingSourceFactory = InvalidatingPagingSourceFactory<Unit, Locator> {
        // Each source created here pulls pages from whichever searchIterator is current when it
        // loads.
        SearchPagingSource(SearchLocatorSource())
    }

    /**
     * Pages hold 20 locators each, and cachedIn keeps the loaded pages for new collectors while
     * the model's scope lives.
     */
    val searchResults: Flow<PagingData<Locator>> =
        Pager(PagingConfig(pageSize = 20), pagingSourceFactory = pagingSourceFactory)
            .flow.cachedIn(viewModelScope)

    private val annotationDao = CantookDatabase.getInstance(application).annotationDao()

    /**
     * Lazy, so the query flow is created only on first use.
     */
    val annotations by lazy { annotationDao.annotationsOfBookFlow(bookId.toInt()) }

    /**
     * Used only as a trigger: each new value makes annotationDecorations emit again, and the
     * position itself is ignored.
     */
    var currentPosition = MutableStateFlow<Int?>(null)

    /**
     * Every annotation becomes an active highlight or underline, plus a note mark when its note is
     * not empty.
     */
    val annotationDecorations by lazy {
        annotations.combine(currentPosition) { annotations, _ ->
            annotations.flatMap { toDecorations(it, true) }
        }
    }

    /**
     * Rebuilt each time the bookmark flag changes, so the toggle shows a filled icon on a
     * bookmarked location. goToPosition is null when positionCount is 0.
     */
    val actions: Flow<Actions> = isBookmarked.map { bookmarked ->
        Actions(
            presentationSettings = Action(
                title = R.string.reader_presentation_settings,
                icon = Icons.Outlined.TextFields
            ) { open(ReaderScreen.PresentationSettings) },
            toggleBookmark = Action(
                title = R.string.reader_toggle_bookmark,
                icon = if (bookmarked) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder
            ) { onToggleBookmark() },
            tableOfContents = Action(
                title = R.string.reader_table_of_contents,
                icon = Icons.AutoMirrored.Filled.FormatListBulleted
            ) { open(ReaderScreen.TableOfContents) },
            search = Action(
                title = R.string.reader_search,
                icon = Icons.Filled.Search
            ) { open(ReaderScreen.Search) },
            goToPosition = Action(
                title = R.string.action_go_to_position,
                icon = Icons.Filled.Numbers
            ) { open(ReaderScreen.GoToPosition) }.takeIf { positionCount > 0 },
            bookmarks = Action(
                title = R.string.reader_bookmarks,
                icon = Icons.Outlined.BookmarkBorder
            ) { open(ReaderScreen.Bookmarks) },
            annotations = Action(
                title = R.string.reader_annotations,
                icon = Icons.Outlined.Edit
            ) { open(ReaderScreen.Annotations) },
            readAloud = Action(
                title = R.string.reader_read_aloud,
                icon = Icons.Filled.RecordVoiceOver
            ) { open(ReaderScreen.ReadAloud) },
            readingOptions = Action(
                title = R.string.reader_reading_options,
                icon = Icons.Filled.MoreVert
            ) { open(ReaderScreen.ReadingOptions) },
        )
    }

    /**
     * Observes this book's saved search terms through the database got from the given Context.
     */
    fun getSearchTerms(context: Context) = CantookDatabase.getInstance(context).searchTermDao().observeByBookId(bookId.toInt())

    /**
     * The inline navigation (top bar and progression slider) is shown unless the reader prefers
     * the bottom sheet navigation.
     */
    val displayInlineNav: Flow<Boolean> = preferBottomSheetNav.map { hide -> !hide }

    fun setLoading(isLoading: Boolean) {
        mutableState.edit { copy(loading = isLoading) }
    }

    /**
     * With no argument it flips the current fullscreen flag, and with one it sets the flag to that
     * value.
     */
    fun setFullscreen(isFullscreen: Boolean? = null) {
        mutableState.edit {
            copy(
                fullscreen = isFullscreen ?: this.fullscreen.not(),
            )
        }
    }

    // Intents

    fun onCreateNavigator(navigator: Navigator) {
        // For each locator the navigator reports, it stores the locator in state, saves it as the
        // book's reading location and replaces the history's current entry with it. Collection
        // runs in viewModelScope and stops when the model is cleared.
        navigator.currentLocator
            .onEach { locator ->
                mutableState.update { it.copy(locator = locator) }
                publicationDao.setCurrentLocation(bookId.toInt(), locator)
                // The first location saved creates the book's current bookmark, which the bookmark
                // lookups leave out: the book is read again to know it.
                if (state.value.book?.currentBookmarkId == null) {
                    mutableState.update { it.copy(book = publicationDao.getPublicationById(bookId.toInt())) }
                }
                locatorHistory.replaceCurrent(locator)
            }
            .launchIn(viewModelScope)
    }

    fun enterFullscreen() = setFullscreen(true)

    fun toggleFullscreen() = setFullscreen()

    /**
     * Adds a reached locator to the history, except the one that goBack or goForward just jumped
     * to. For example, after goBack sets lastLocator to A, a report of A clears the marker and
     * adds nothing, while a later report of A is added.
     */
    fun updateLastLocator(locator: Locator) {
        if (lastLocator == locator) {
            lastLocator = null
            return
        }
        locatorHistory.add(locator)
    }

    /**
     * Only queues a GoTo event, and the screen's collector of events performs the move.
     */
    fun go(locator: Locator): Job = viewModelScope.launch {
        eventChannel.send(ReaderAction.GoTo(locator))
    }

    /**
     * Does nothing when there is no previous entry. lastLocator is set before the jump so that
     * updateLastLocator skips the locator it lands on.
     */
    fun goBack(): Job = viewModelScope.launch {
        val previous = locatorHistory.previous() ?: return@launch
        lastLocator = previous
        go(previous)
    }

    fun goForward(): Job = viewModelScope.launch {
        val next = locatorHistory.next() ?: return@launch
        lastLocator = next
        go(next)
    }

    fun goToPosition(position: Int): Job = viewModelScope.launch {
        val positions = publication.positions()
        if (positions.isEmpty()) return@launch

        // Positions are 1-based, so position 1 maps to index 0 and values out of range are
        // clamped. With 300 positions, both 0 and 1 go to the first position and 500 goes to the
        // last.
        val index = (position - 1).coerceIn(0, positions.size - 1)
        go(publication.positions()[index])
    }

    /**
     * Ignores the same query run twice in a row. Otherwise it clears the old result locators,
     * closes the old iterator and opens a new one, which is null and logged on failure. It then
     * refreshes the pager and records the query.
     */
    fun search(query: String): Job = viewModelScope.launch {
        if (searchQuery == query) return@launch
        searchQuery = query

        mutableSearchLocators.value = emptyList()
        searchIterator?.close()
        searchIterator = null
        publication.search(query)
            .onFailure { Timber.e(it) }
            .getOrNull()
            .let { searchIterator = it }

        // Runs after searchIterator is assigned, so the new paging source reads the new iterator
        // and not the old one or null.
        pagingSourceFactory.invalidate()

        saveOrUpdateSearch(query)
    }

    /**
     * Replaces every decoration with one active red highlight on the chosen result, so only one
     * result is marked at a time, then jumps to it.
     */
    fun selectSearchLocator(locator: Locator): Job = viewModelScope.launch {
        mutableDecorations.value = listOf(
            Decoration(
                id = "1",
                locator = locator,
                style = Decoration.Style.Highlight(tint = Color.RED, isActive = true)
            )
        )
        go(locator)
    }

    /**
     * Each setting write runs in the model's scope and returns its Job, so a caller can wait for
     * it.
     */
    fun setAlwaysDisplayProgression(display: Boolean): Job = viewModelScope.launch {
        appSettings.setAlwaysDisplayProgression(display)
    }

    fun setOrientation(orientation: AppSettings.Orientation?): Job = viewModelScope.launch {
        appSettings.setOrientation(orientation)
    }

    fun setPreferBottomSheetNav(enabled: Boolean): Job = viewModelScope.launch {
        appSettings.setPreferBottomSheetNav(enabled)
    }

    fun setPreventScreenTimeout(enabled: Boolean): Job = viewModelScope.launch {
        appSettings.setPreventScreenTimeout(enabled)
    }

    fun setProgressionTemplate(template: AppSettings.ProgressionTemplate): Job = viewModelScope.launch {
        appSettings.setProgressionTemplate(template)
    }

    fun setTurnPagesWithVolumeButtons(enabled: Boolean): Job = viewModelScope.launch {
        appSettings.setTurnPagesWithVolumeButtons(enabled)
    }

    /**
     * Resets all search state, including the result highlight. Refreshing the pager afterwards
     * gives it a source that finds no iterator.
     */
    fun cancelSearch(): Job = viewModelScope.launch {
        searchQuery = null
        mutableSearchLocators.value = emptyList()
        mutableDecorations.value = emptyList()
        searchIterator?.close()
        searchIterator = null
        pagingSourceFactory.invalidate()
    }

    /**
     * viewModelScope is already cancelled by the time onCleared runs, so the iterator is closed in
     * a separate scope on Default.
     */
    override fun onCleared() {
        searchIterator?.let { iterator ->
            CoroutineScope(Dispatchers.Default).launch { iterator.close() }
        }
        searchIterator = null
        super.onCleared()
    }

    fun deleteAnnotation(id: Int): Job = viewModelScope.launch {
        annotationDao.deleteById(id)
    }

    fun updateNoteOfAnnotation(id: Int, note: String?): Job = viewModelScope.launch {
        annotationDao.updateNote(id, note)
    }

    fun updateStyleOfAnnotation(id: Int, kind: Annotation.Kind, color: Annotation.Color?): Job = viewModelScope.launch {
        annotationDao.updateColorAndKind(id, kind, color)
    }

    /**
     * Inserts the annotation and reads it back by the new row id, so the returned value carries
     * its database id. The result is null if that read finds nothing.
     */
    suspend fun addAnnotation(locator: Locator, kind: Annotation.Kind, color: Annotation.Color, note: String? = null): Annotation? {
        val id = annotationDao.insert(
            Annotation(
                kind = kind,
                note = note,
                color = color,
                publicationId = bookId.toInt(),
                locator = locator
            )
        )

        return annotationDao.getAnnotationById(id.toInt())
    }

    suspend fun getAnnotationById(id: Long): Annotation? {
        return annotationDao.getAnnotationById(id.toInt())
    }

    /**
     * Empty queries are not stored. A term that findLatestMatching finds for this book gets a
     * fresh updated time and one more to its count; otherwise a new term starts at count 1.
     */
    private suspend fun saveOrUpdateSearch(query: String) {
        if (query.isEmpty()) return

        val term = searchTermDao.findLatestMatching(query, bookId.toInt())
        if (term != null) {
            term.updated = Date()
            term.count += 1
            searchTermDao.updateSearchTerm(term)
            return
        }

        searchTermDao.insert(SearchTerm(
            created = Date(),
            updated = Date(),
            publicationId = bookId.toInt(),
            term = query,
            count = 1
        ))
    }

    /**
     * HIGHLIGHT and NOTE both draw a highlight and UNDERLINE draws an underline, each in the
     * annotation's color or its default. A non-empty note adds a second decoration, so each
     * annotation gives one or two.
     */
    private fun toDecorations(annotation: Annotation, isActive: Boolean): List<Decoration> {
        val style = when (annotation.kind) {
            Annotation.Kind.HIGHLIGHT,
            Annotation.Kind.NOTE -> Decoration.Style.Highlight(tint = annotation.colorOrDefault.intValue, isActive = isActive)
            Annotation.Kind.UNDERLINE -> Decoration.Style.Underline(tint = annotation.colorOrDefault.intValue, isActive = isActive)
        }

        return listOfNotNull(
             createDecoration(annotation, "highlight", style),
             annotation.note?.takeIf { it.isNotEmpty() }?.let {
                 createDecoration(annotation, "note", DecorationStyleAnnotationMark(annotation.colorOrDefault.intValue))
             },
        )
    }

    /**
     * Ids take the form "<annotation id>-highlight" or "<annotation id>-note", for example
     * "42-note", so they differ per annotation and kind. The annotation id is also put in extras
     * under "id" so a handler given the decoration can read it.
     */
    private fun createDecoration(annotation: Annotation, suffix: String, style: Decoration.Style) = Decoration(
        id = "${annotation.id}-${suffix}",
        locator = annotation.locator,
        style = style,
        extras = Bundle().apply { putLong("id", annotation.id.toLong()) },
    )

    /**
     * A missing position or progression counts as 0. POSITION gives the bare number, such as "12".
     * POSITION_TOTAL and FULL fill string resources with the position and positionCount, and FULL
     * also adds the percentage from totalProgression.
     */
    fun formatProgression(locator: Locator, template: AppSettings.ProgressionTemplate = progressionTemplate.value): String {
        return when (template) {
            AppSettings.ProgressionTemplate.POSITION -> {
                val position = locator.locations.position ?: 0
                "$position"
            }
            AppSettings.ProgressionTemplate.POSITION_TOTAL -> {
                val position = locator.locations.position ?: 0
                getApplicationStringFormatted(R.string.reader_progression_position, position, positionCount)
            }
            AppSettings.ProgressionTemplate.PERCENTAGE -> {
                String.formatPercent(locator.locations.totalProgression ?: 0.0)
            }
            AppSettings.ProgressionTemplate.FULL -> {
                val position = locator.locations.position ?: 0
                val percentage = String.formatPercent(locator.locations.totalProgression ?: 0.0)
                getApplicationStringFormatted(R.string.reader_progression_full, position, positionCount, percentage)
            }
        }
    }

    // Actions

    fun open(screen: ReaderScreen): Job = viewModelScope.launch {
        eventChannel.send(ReaderAction.OpenScreen(screen))
    }

    /**
     * Does nothing without both the book and a current locator. If the DAO finds a matching
     * bookmark it is deleted, and otherwise a new one is inserted for the locator.
     */
    fun onToggleBookmark(): Job = viewModelScope.launch {
        val state = state.value
        val book = state.book ?: return@launch
        var locator = state.locator ?: return@launch

        if (locator.title == null) {
            // Try to find the `Locator`'s title from the TOC.
            val link = publication.tableOfContents
                .firstOrNull { it.href == locator.href }
            locator = locator.copy(title = link?.title)
        }

        val bookmark = Bookmark(
            publicationId = bookId.toInt(),
            locator = locator,
        )

        val bookmarkId = bookmarkDao.findBookmarkForPublication(book, bookmark)?.id

        if (bookmarkId != null) {
            bookmarkDao.deleteById(bookmarkId)
        } else {
            bookmarkDao.insert(bookmark)
        }
    }

    companion object {
        /**
         * Builds the model with these arguments whenever ReaderViewModel is assignable to the
         * requested class, and throws for any other class.
         */
        fun readerViewModelFactory(
            application: Application,
            bookId: Long,
            publication: Publication,
            positionCount: Int,
            navigatorKind: AppSettings.PublicationKind,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(ReaderViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return ReaderViewModel(application, bookId, publication, positionCount, navigatorKind) as T
                }
                throw IllegalAccessException("Unknown ViewModel class")
            }
        }
    }

    sealed class ReaderAction {
        data class GoTo(val locator: Locator) : ReaderAction()
        data class OpenScreen(val screen: ReaderScreen) : ReaderAction()
        data class ShowToast(@StringRes val messageId: Int) : ReaderAction()
    }

    enum class ReaderScreen {
        Annotations,
        Bookmarks,
        GoToPosition,
        PresentationSettings,
        ReadAloud,
        ReadingOptions,
        Search,
        TableOfContents,
    }

    // Compose Parameters

    data class Action(
        @StringRes val title: Int,
        val icon: ImageVector,
        val action: () -> Unit,
    )

    /**
     * goToPosition is null when the publication has no positions.
     */
    data class Actions(
        val presentationSettings: Action,
        val toggleBookmark: Action,
        val tableOfContents: Action,
        val search: Action?,
        val goToPosition: Action?,
        val bookmarks: Action,
        val annotations: Action?,
        val readAloud: Action,
        val readingOptions: Action,
    )

    /**
     * Feeds SearchPagingSource from the current iterator, and with no iterator each load is a
     * success holding null. Each successful page also appends its locators to searchLocators, so
     * that list holds every result loaded so far. Failures are returned unchanged.
     */
    inner class SearchLocatorSource : SearchPagingSource.Listener {

        override suspend fun next(): Try<LocatorCollection?, SearchException> {
            val searchIterator = searchIterator ?: return Try.success(null)

            val result = searchIterator.next()
            if (result.isSuccess) {
                result.getOrThrow()?.let { locatorCollection ->
                    mutableSearchLocators.value += locatorCollection.locators
                }
            }
            return result
        }
    }
}

/**
 * Same as update, which may run block again if the value changed at the same time, so block should
 * have no side effects.
 */
private fun <T> MutableStateFlow<T>.edit(block: T.() -> T) {
    update(block)
}
