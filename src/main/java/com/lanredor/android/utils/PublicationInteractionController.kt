/*
 * Shows book details or a delete confirmation for a publication inside a fragment activity.
 * showBookInfoBottomSheet looks up a stored non-sample copy by the publication's self link. If one
 * is found, it opens the local bottom sheet with this controller as its listener; otherwise it
 * opens the server variant. Confirming the delete dialog posts a BookDeleteEvent on the default
 * EventBus.
 */
package com.lanredor.android.utils

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.event.BookDeleteEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import listener.PublicationActionListener
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.publication.Publication

class PublicationInteractionController(private val activity: FragmentActivity) :
    PublicationActionListener {

    private fun showInfoDialog(
        manager: FragmentManager,
        publication: Publication
    ) {
        BookInfoBottomSheetDialogFragment
            .newInstanceForServer(publication)
            .show(manager, "Dialog")

    }

    /**
     * Suspends for the database query, so it must be called from a coroutine; the sheet appears
     * only after the lookup returns.
     */
    suspend fun showBookInfoBottomSheet(publication: Publication) {
        val manager = activity.supportFragmentManager
        val selfLinkHref = publication.selfLinkHref
        // Without a self link there is no key to query, so the server sheet is used directly.
        if (selfLinkHref == null) {
            showInfoDialog(manager, publication)
        } else {
            // Only the first matching row is used; an empty result falls through to the server
            // sheet below.
            val mPublication = CantookDatabase.getInstance(activity)
                .publicationDao()
                .getNonSamplePublications(selfLinkHref)
                .firstOrNull()
            if (mPublication != null) {
                // The sheet receives this controller as its PublicationActionListener.
                BookInfoBottomSheetDialogFragment
                    .newInstanceForLocal(mPublication, this)
                    .show(manager, "Dialog")
            } else {
                showInfoDialog(manager, publication)
            }
        }
    }

    override fun showDeleteDialog(publication: MPublication) {
        MaterialDialog(activity).show {
            message(R.string.delete_book)
            // Nothing is deleted here; the event hands the MPublication to whatever subscribes to
            // BookDeleteEvent.
            positiveButton(R.string.ok) {
                EventBus.getDefault()
                    .post(BookDeleteEvent(publication))
            }
            negativeButton(R.string.cancel) { dialog ->
                dialog.dismiss()
            }
        }
    }
}
