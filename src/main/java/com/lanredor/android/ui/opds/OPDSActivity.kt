package com.lanredor.android.ui.opds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanredor.android.data.database.bean.Catalog
import org.readium.r2.shared.publication.Link

/**
 * The OPDS feed screens' host. Only the entry points the catalogues screen calls are here; the
 * feed screens themselves come with the OPDS browsing issue.
 */
class OPDSActivity : Activity() {

    companion object {
        /** Opens [catalog]'s feed, its URL as the intent's data. */
        fun openCatalog(context: Context, catalog: Catalog) {
            context.startActivity(Intent(context, OPDSActivity::class.java).setData(Uri.parse(catalog.href)))
        }

        /** Opens the feed at [link]. */
        fun openLink(context: Context, link: Link) {
            context.startActivity(Intent(context, OPDSActivity::class.java).setData(Uri.parse(link.href)))
        }
    }
}
