/*
 * Declares the library presenter: it imports a book from an OPDS feed or from device storage, each
 * reporting success through a Boolean callback, searches stored publications as a Flow, and
 * deletes a publication from a coroutine.
 */
package contract

import android.content.Context
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import kotlinx.coroutines.flow.Flow

/** Importing books into the library and searching it. */
interface BookContract {

    interface View

    interface Presenter {
        fun importBookFromOpds(context: Context, book: ImportBook, callback: (Boolean) -> Unit)

        fun importBookFromSdcard(context: Context, book: ImportBook, callback: (Boolean) -> Unit)

        fun searchBooks(context: Context, search: String): Flow<List<MPublicationWithAuthors>>

        suspend fun deleteBook(context: Context, book: MPublication)
    }
}
