/*
 * Backs the bookshelf screen. At construction it reads the saved sort, format and reading-status
 * choices from preferences into a PublicationFetcher. It offers author, category and collection
 * lists that are filtered by their query flows. UI clicks are passed on as one-shot events through
 * buffered channels, and collection and category edits are written to the database. Each setter
 * updates the fetcher first and then saves the choice, so the next instance starts with the same
 * settings.
 */
package com.lanredor.android.ui.bookshelf

import android.app.Application
import android.content.Context
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.data.database.dao.PublicationContributorDao
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.utils.LibraryIOUtilities
import com.lanredor.android.utils.PreferenceStore
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class BookshelfViewModel(application: Application) : AndroidViewModel(application) {

	/**
	 * A getter, so each use asks the AndroidViewModel for the Application instead of keeping its
	 * own copy.
	 */
	private val appContext get() = getApplication<Application>()
	private val preferences = PreferenceStore.getInstance(appContext)
	private val publicationDao: PublicationDao = CantookDatabase.getInstance(appContext).publicationDao()
	private val contributorDao: PublicationContributorDao = CantookDatabase.getInstance(appContext).publicationContributorDao()

	/**
	 * The sort is stored as the display string of a resource, not an enum name. A missing
	 * preference is turned into an empty string below and parses to null.
	 */
	private val sortString = preferences.getString("book_sort", "")
	/**
	 * Compares against the current resource strings. A stored value that no longer equals any of
	 * them, such as after the strings resolve differently, falls through to null.
	 */
	private fun parseSortOrder(sortString: String): SortOption? = when (sortString) {
		appContext.getString(R.string.title) -> SortOption.TITLE
		appContext.getString(R.string.author) -> SortOption.AUTHOR
		appContext.getString(R.string.date_last_read) -> SortOption.DATE_LAST_READ
		appContext.getString(R.string.date_created) -> SortOption.DATE_CREATED
		appContext.getString(R.string.date_expiration) -> SortOption.EXPIRES
		else -> null
	}

	/**
	 * Buffered, so a send only suspends once the buffer is full. Each event reaches one receiver.
	 */
	private val events = Channel<BookshelfEvent>(Channel.BUFFERED)
	private val groupEvents = Channel<GroupEvent>(Channel.BUFFERED)

	private val page = MutableStateFlow(BookshelfFragment.BookshelfTab.BOOKSHELF)
	private val authorQuery = MutableStateFlow("")
	private val categoryQuery = MutableStateFlow("")
	private val collectionQuery = MutableStateFlow("")
	private val sheetState = MutableStateFlow(ModalBottomSheetValue.Hidden)

	/**
	 * Options are read from preferences only once, here. Every default is true, so a fresh install
	 * shows all formats, samples and statuses.
	 */
	private val publicationFetcher = PublicationFetcher(
		publicationDao, contributorDao,
		PublicationFetcher.Options(
			sort = parseSortOrder(sortString ?: ""),
			displayEpub = preferences.getBoolean("display_epub", true),
			displayPdf = preferences.getBoolean("display_pdf", true),
			displayAudiobook = preferences.getBoolean("display_audiobook", true),
			displaySamples = preferences.getBoolean("display_samples", true),
			statusReading = preferences.getBoolean("status_reading", true),
			statusNotStarted = preferences.getBoolean("status_not_started", true),
			statusFinished = preferences.getBoolean("status_finished", true)
		)
	)

	/**
	 * flatMapLatest cancels the previous database subscription whenever the query changes. A blank
	 * query passes every item through. Otherwise the match is a case-insensitive substring, so
	 * "ann" keeps "Joanne".
	 */
	private val authors = authorQuery.flatMapLatest { query ->
		CantookDatabase.getInstance(appContext).contributorDao().getContributorShelfItems().map { items ->
			if (query.isBlank()) items
			else items.filter { it.name.contains(query, ignoreCase = true) }
		}
	}

	private val categories = categoryQuery.flatMapLatest { query ->
		CantookDatabase.getInstance(appContext).subjectDao().observeBookshelfItems().map { items ->
			if (query.isBlank()) items
			else items.filter { it.name.contains(query, ignoreCase = true) }
		}
	}

	private val collections = collectionQuery.flatMapLatest { query ->
		CantookDatabase.getInstance(appContext).collectionDao().observeBookshelfItems().map { items ->
			if (query.isBlank()) items
			else items.filter { it.name.contains(query, ignoreCase = true) }
		}
	}

	/**
	 * The live fetcher is updated before the choice is saved. The `when` below must map every
	 * SortOption to the same string that parseSortOrder accepts, or the saved sort will not
	 * restore.
	 */
	fun setSortOrder(item: SortOption) {
		publicationFetcher.setSort(item)
		// Store as string in preferences
		preferences.putString("book_sort", when (item) {
			SortOption.TITLE -> appContext.getString(R.string.title)
			SortOption.AUTHOR -> appContext.getString(R.string.author)
			SortOption.DATE_LAST_READ -> appContext.getString(R.string.date_last_read)
			SortOption.DATE_CREATED -> appContext.getString(R.string.date_created)
			SortOption.EXPIRES -> appContext.getString(R.string.date_expiration)
		})
	}

	/**
	 * Each BookshelfItemType is saved under its own key, and these keys match the ones read into
	 * Options at construction.
	 */
	fun setFormatVisible(visible: Boolean, item: BookshelfItemType) {
		publicationFetcher.toggleFormat(visible, item)
		when (item) {
			BookshelfItemType.EPUB -> preferences.putBoolean("display_epub", visible)
			BookshelfItemType.PDF -> preferences.putBoolean("display_pdf", visible)
			BookshelfItemType.AUDIOBOOK -> preferences.putBoolean("display_audiobook", visible)
			BookshelfItemType.SAMPLES -> preferences.putBoolean("display_samples", visible)
		}
	}

	/**
	 * Keeps the status keys aligned with the Options defaults above.
	 */
	fun setStatusVisible(visible: Boolean, item: ReadingStatus) {
		publicationFetcher.toggleStatus(visible, item)
		val key = when (item) {
			ReadingStatus.READING -> "status_reading"
			ReadingStatus.NOT_STARTED -> "status_not_started"
			ReadingStatus.FINISHED -> "status_finished"
		}
		preferences.putBoolean(key, visible)
	}

	fun getSheetState() = sheetState
	fun getPublicationFetcher() = publicationFetcher
	fun getAuthors() = authors
	fun getCategories() = categories
	fun getCollections() = collections
	fun getPage() = page
	/**
	 * consumeAsFlow can be collected only once. A second collector of the same returned flow
	 * fails, so the screen should collect it from a single place.
	 */
	fun getEvents() = events.consumeAsFlow()
	fun getGroupEvents() = groupEvents.consumeAsFlow()
	fun getAuthorQuery() = authorQuery
	fun getCategoryQuery() = categoryQuery
	fun getCollectionQuery() = collectionQuery

	/**
	 * Sending inside a coroutine keeps the click handler from suspending. The returned Job is the
	 * launched send.
	 */
	fun onClickPublication(publication: MPublication) = viewModelScope.launch {
		events.send(BookshelfEvent.OpenPublication(publication))
	}

	fun onLongClickPublication(publication: MPublication) = viewModelScope.launch {
		events.send(BookshelfEvent.LongClickPublication(publication))
	}

	fun onClickPublicationGroup(item: BookshelfItemModel) = viewModelScope.launch {
		events.send(BookshelfEvent.OpenPublicationGroup(item))
	}

	/**
	 * Only collections and categories are deleted, by their id widened to Long. Any other type
	 * does nothing.
	 */
	fun onDelete(item: BookshelfItemModel) = viewModelScope.launch {
		when (item.type) {
			BookshelfItemModel.Type.Collection -> CantookDatabase.getInstance(appContext).collectionDao().deleteById(item.id.toLong())
			BookshelfItemModel.Type.Category -> CantookDatabase.getInstance(appContext).subjectDao().deleteById(item.id.toLong())
			else -> {}
		}
	}

	/**
	 * The request is not acted on here. A collector of getGroupEvents decides how to add the item.
	 */
	fun onAddGroupItem(itemType: BookshelfItemModel.Type) = viewModelScope.launch {
		groupEvents.send(GroupEvent.AddGroupItemRequest(itemType))
	}

	fun onEditGroupItem(item: BookshelfItemModel) = viewModelScope.launch {
		// Edit requests are sent only for the two group types. Others are dropped silently.
		if (isGroupKind(item.type)) groupEvents.send(GroupEvent.EditGroupItemRequest(item))
	}

	/**
	 * Items that are neither a collection nor a category are ignored.
	 */
	fun saveGroupItem(bookshelfItemModel: BookshelfItemModel) {
		when (bookshelfItemModel.type) {
			BookshelfItemModel.Type.Collection -> insertOrEditCollection(bookshelfItemModel)
			BookshelfItemModel.Type.Category -> insertOrEditCategory(bookshelfItemModel)
			else -> {}
		}
	}

	fun insertOrEditCollection(bookshelfItemModel: BookshelfItemModel) {
		viewModelScope.launch {
			val dao = CantookDatabase.getInstance(appContext).collectionDao()
			// A positive id is taken to mean an existing row, which is renamed. An id of zero or
			// less inserts a new collection with only its name set.
			if (bookshelfItemModel.id > 0) dao.updateName(bookshelfItemModel.id, bookshelfItemModel.name)
			else dao.insert(MCollection(name = bookshelfItemModel.name))
		}
	}

	fun insertOrEditCategory(bookshelfItemModel: BookshelfItemModel) {
		viewModelScope.launch {
			val dao = CantookDatabase.getInstance(appContext).subjectDao()
			// Same id rule as for collections.
			if (bookshelfItemModel.id > 0) dao.updateName(bookshelfItemModel.id, bookshelfItemModel.name)
			else {
				val subject = MSubject(name = bookshelfItemModel.name)
				// A new category is inserted only when no subject already has that exact name.
				// Otherwise the save does nothing.
				if (dao.getByName(subject.name) == null) dao.insert(subject)
			}
		}
	}

	/**
	 * True only for Collection and Category.
	 */
	fun isGroup(itemType: BookshelfItemModel.Type) = itemType == BookshelfItemModel.Type.Collection || itemType == BookshelfItemModel.Type.Category
	fun isGroupKind(itemType: BookshelfItemModel.Type) = itemType == BookshelfItemModel.Type.Collection || itemType == BookshelfItemModel.Type.Category

	/**
	 * One-shot navigation requests sent through the events channel.
	 */
	sealed class BookshelfEvent {
		class OpenPublication(val publication: MPublication) : BookshelfEvent()
		class LongClickPublication(val publication: MPublication) : BookshelfEvent()
		class OpenPublicationGroup(val item: BookshelfItemModel) : BookshelfEvent()
	}

	/**
	 * Requests that ask the screen to open an add or edit flow for a collection or category.
	 */
	sealed class GroupEvent {
		class AddGroupItemRequest(val type: BookshelfItemModel.Type) : GroupEvent()
		class EditGroupItemRequest(val item: BookshelfItemModel) : GroupEvent()
	}

	/**
	 * Delegates to LibraryIOUtilities with the caller's context. Any IOException reaches the
	 * caller, and nothing here changes database rows.
	 */
	@Throws(IOException::class)
	suspend fun deleteBookFile(context: Context, book: MPublication) {
		LibraryIOUtilities.deleteBook(book, context)
	}
}
