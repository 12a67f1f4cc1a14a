/*
 * Exposes one book's bookmarks to a list screen and turns clicks into one-shot GoTo actions. The
 * list comes straight from the DAO query for the book id. Actions pass through a buffered channel
 * that the screen drains via observeActions, and deletes run in viewModelScope. The companion
 * factory supplies the constructor arguments.
 */
package com.lanredor.android.ui.annotations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.dao.BookmarkDao
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class BookmarkListViewModel(
	bookId: Int,
	val positionCount: Int,
	private val bookmarkDao: BookmarkDao
) : ViewModel() {
	sealed class Action {
		class GoTo(val bookmark: Bookmark) : Action()
	}

	/**
	 * Each queued action reaches only one collector, once. The buffer lets send return without
	 * waiting while nothing collects.
	 */
	private val actions = Channel<Action>(Channel.BUFFERED)
	val bookmarks = bookmarkDao.observeBookmarksForBook( bookId)

	fun observeActions(): Flow<Action> = actions.receiveAsFlow()

	/**
	 * Clicking emits a GoTo action; the reader collects it and moves to the bookmark.
	 */
	fun onClick(bookmark: Bookmark) = viewModelScope.launch {
		actions.send(Action.GoTo(bookmark))
	}

	fun onDelete(bookmark: Bookmark) = viewModelScope.launch {
		bookmarkDao.deleteById(bookmark.id)
	}

	companion object {
		fun newFactory(
			bookId: Int,
			positionCount: Int,
			bookmarkDao: BookmarkDao
		): ViewModelProvider.Factory {
			return ParamsViewModelFactory(
				bookId,
				positionCount,
				bookmarkDao
			)
		}

		private class ParamsViewModelFactory(
			private val bookId: Int,
			private val positionCount: Int,
			private val bookmarkDao: BookmarkDao
		) : ViewModelProvider.Factory {
			@Suppress("UNCHECKED_CAST")
			override fun <T : ViewModel> create(modelClass: Class<T>): T {
				// Only this class is built; asking for any other class makes create throw.
				if (modelClass.isAssignableFrom(BookmarkListViewModel::class.java)) {
					return BookmarkListViewModel(bookId, positionCount, bookmarkDao) as T
				}
				throw IllegalAccessException("Unknown ViewModel class")
			}
		}
	}
}
