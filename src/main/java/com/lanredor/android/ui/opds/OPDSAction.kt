package com.lanredor.android.ui.opds

import android.content.Context
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.utils.extensions.readium.acquisitionLink
import com.lanredor.android.utils.extensions.readium.borrowLink
import com.lanredor.android.utils.extensions.readium.isCancellable
import com.lanredor.android.utils.extensions.readium.readOnlineLink
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/** What a user can do with a catalogue's publication, as its links offer it. */
sealed class OPDSAction {

    /** Read the copy already in the library. */
    class Open(val publication: MPublication) : OPDSAction()

    class Download(val link: Link) : OPDSAction()

    class Borrow(val link: Link) : OPDSAction()

    class CancelHold(val link: Link) : OPDSAction()

    class AccessOnline(val link: Link) : OPDSAction()

    class Buy(val link: Link) : OPDSAction()

    fun label(context: Context): String = context.getString(
        when (this) {
            is Open -> R.string.open
            is Download -> R.string.download
            is Borrow -> R.string.borrow
            is CancelHold -> R.string.cancel_hold
            is AccessOnline -> R.string.read_online
            is Buy -> R.string.buy
        }
    )

    companion object {

        /**
         * The actions in the order they are offered: open the copy in the library if there is one,
         * else download, borrow or cancel the hold; then read online and buy.
         */
        suspend fun getActions(publication: Publication, publicationDao: PublicationDao): List<OPDSAction> {
            val local = publication.selfLinkHref?.let { publicationDao.getNonSamplePublications(it).firstOrNull() }
            val borrowLink = publication.borrowLink
            val first = when {
                local != null -> Open(local)
                borrowLink != null && borrowLink.properties.isCancellable -> CancelHold(borrowLink)
                borrowLink != null -> Borrow(borrowLink)
                else -> publication.acquisitionLink?.let { Download(it) }
            }
            return listOfNotNull(
                first,
                publication.readOnlineLink?.let { AccessOnline(it) },
                publication.linkWithRel("http://opds-spec.org/acquisition/buy")?.let { Buy(it) },
            )
        }
    }
}
