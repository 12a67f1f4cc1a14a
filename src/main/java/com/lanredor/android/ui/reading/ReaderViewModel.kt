package com.lanredor.android.ui.reading

import android.app.Application
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.d6
import androidx.compose.material.icons.filled.dn0
import androidx.compose.material.icons.filled.do0
import androidx.compose.material.icons.filled.e6
import androidx.compose.material.icons.filled.g6
import androidx.compose.material.icons.filled.hd0
import androidx.compose.material.icons.filled.o20
import androidx.compose.material.icons.filled.p0_2
import androidx.compose.material.icons.filled.re0
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanredor.android.R
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.bean.Annotation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import org.readium.r2.navigator.Decoration
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.search.isSearchable

/**
 * Instances come from readerViewModelFactory, which passes these constructor arguments through
 * unchanged.
 */
internal class ReaderViewModel(
    application: Application,
    private val bookId: Long,
    private val publication: Publication,
    private val positionCount: Int,
    private val presentationSettings: AppSettings.PublicationKind,
) : AndroidViewModel(application) {

    val navigatorKind = NavigatorKind.from(publication)

    private val publicationRepository = PublicationRepository(application = application)

    private val _state = MutableStateFlow(ReaderState())
    /**
     * Read-only view. All writes go through edit on _state.
     */
    val state: StateFlow<ReaderState?> = _state

    private val _screen = MutableStateFlow<ReaderScreen?>(null)
    val screen: StateFlow<ReaderScreen?> = _screen

    // The inline navigation is shown unless hidden, or when it is forced.
    val displayInlineNav: Flow<Boolean> =
        combine(hideInlineNav, forceInlineNav) { hide, force -> !hide || force }

    // Highlights of all annotations, the active one marked as such.
    val annotationDecorations: Flow<List<Decoration>> by lazy {
        // An annotation can give several decorations, so results are flattened. A null activeId
        // marks no annotation as active.
        combine(annotations, activeAnnotationId) { annotations: List<Annotation>, activeId: Int? ->
            annotations.flatMap { annotation ->
                toDecorations(annotation, activeId != null && annotation.id == activeId)
            }
        }
    }

    suspend fun loadBookAuthors() {
        val book = publicationRepository.getBook(bookId)
        // authorNames is null when the book is missing or has no authors. Both fields are set in
        // one update.
        val authors = book?.authors?.let { authors -> AppToolbox(getApplication<Application>()).authorsToString(authors) }
        _state.edit { copy(book = book, authorNames = authors) }
    }

    fun setLocator(locator: Locator?) {
        _state.edit { copy(locator = locator) }
    }

    fun setLoading(isLoading: Boolean) {
        _state.edit { copy(isLoading = isLoading) }
    }

    /**
     * With no argument the current fullscreen value is flipped. True or false sets it directly.
     */
    fun setFullscreen(isFullscreen: Boolean? = null) {
        _state.edit {
            copy(
                isFullscreen = isFullscreen ?: this.isFullscreen.not(),
            )
        }
    }

    fun openScreen(screen: ReaderScreen?) {
        // Passing null leaves no screen open.
        _screen.edit { screen }
    }

    fun getPublication(): Publication = publication


    /**
     * Emits a fresh ReaderActions for each orientation value. Search is null without a search
     * service, go-to-position is null when positionCount is zero, and annotations is null when the
     * navigator lacks highlight support.
     */
    private fun Flow<Boolean>.createMenuByOrientation(): Flow<ReaderActions> = flow {
        collect { isLandscape ->
            val actions = ReaderActions(
                presentation = ReaderMenuAction(
                    title = R.string.customize_styles,
                    icon = re0.a(Icons.Default),
                    action = { openScreen(ReaderScreen.PresentationSettings) }
                ),
                bookmark = if (isLandscape) {
                    // Landscape gets a different bookmark icon. The action is the same.
                    ReaderMenuAction(
                        title = R.string.bookmark,
                        icon = e6.a(Icons.Default),
                        action = { toggleBookmark() }
                    )
                } else {
                    // Portrait icon, same toggleBookmark action.
                    ReaderMenuAction(
                        title = R.string.bookmark,
                        icon = d6.a(Icons.Default),
                        action = { toggleBookmark() }
                    )
                },
                tableOfContents = ReaderMenuAction(
                    title = R.string.table_of_contents,
                    icon = dn0.a(Icons.Default),
                    action = { openScreen(ReaderScreen.TableOfContents) }
                ),
                search = ReaderMenuAction(
                    title = R.string.search,
                    icon = hd0.a(Icons.Default),
                    action = { openScreen(ReaderScreen.Search) }
                ).takeIf { publication.isSearchable },
                goToPosition = ReaderMenuAction(
                    title = R.string.action_go_to_position,
                    icon = p0_2.a(Icons.Default),
                    action = { openScreen(ReaderScreen.GoToPosition) }
                ).takeIf { positionCount > 0 },
                bookmarks = ReaderMenuAction(
                    title = R.string.bookmarks,
                    icon = g6.a(Icons.Default),
                    action = { openScreen(ReaderScreen.Bookmarks) }
                ),
                annotations = ReaderMenuAction(
                    title = R.string.annotations,
                    icon = o20.a(Icons.Default),
                    action = { openScreen(ReaderScreen.Annotations) }
                ).takeIf { navigatorKind.supportsHighlights },
                readingOptions = ReaderMenuAction(
                    title = R.string.reading_options,
                    icon = do0.a(Icons.Default),
                    action = { openScreen(ReaderScreen.ReadingOptions) }
                )
            )
            // Runs once per upstream value. The flow completes only when the upstream does.
            emit(actions)
        }
    }



    companion object {
        fun readerViewModelFactory(
            application: Application,
            bookId: Long,
            publication: Publication,
            positionCount: Int,
            presentationSettings: AppSettings.PublicationKind,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // isAssignableFrom also accepts requests for supertypes of ReaderViewModel, such
                // as ViewModel itself.
                if (modelClass.isAssignableFrom(ReaderViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return ReaderViewModel(application, bookId, publication, positionCount, presentationSettings) as T
                }
                // Any other requested class is rejected, so this factory never builds other view
                // models.
                throw IllegalAccessException("Unknown ViewModel class")
            }
        }
    }
}

/**
 * update runs a compare-and-set loop and may call block more than once under contention, so block
 * must have no side effects.
 */
private fun <T> MutableStateFlow<T>.edit(block: T.() -> T) {
    update(block)
}
