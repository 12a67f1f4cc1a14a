package listener

import com.lanredor.android.data.database.bean.MPublication

/** What a local book's sheet asks of the screen that opened it: to delete the book, once confirmed. */
interface PublicationActionListener {
    fun showDeleteDialog(publication: MPublication)
}
