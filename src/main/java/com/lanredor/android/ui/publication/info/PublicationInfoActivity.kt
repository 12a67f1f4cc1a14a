/*
 * Shows the detail screen for a stored publication passed in the launching intent, with a top bar
 * whose overflow button opens that publication's metadata sheet. A view model built from the same
 * publication emits events, and the activity routes each one to the reading navigator, the OPDS
 * screens or a bottom sheet. A context-menu request first looks up a stored copy by the
 * publication's entry URL, then opens the local menu sheet if a copy is found and the remote menu
 * sheet otherwise. Callers start the screen through the companion's launch function, which stores
 * the publication under the key the view model factory reads back.
 */
package com.lanredor.android.ui.publication.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lanredor.android.app.DeApplication
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.common.TopAppBarWithBackButton
import com.lanredor.android.ui.publication.menu.LocalPublicationMenuSheet
import com.lanredor.android.ui.publication.menu.PublicationMenuSheet
import com.lanredor.android.ui.publication.metadata.PublicationMetadataSheet
import com.lanredor.android.ui.reading.ReadingNavigator
import com.lanredor.android.ui.theme.AppTheme
import com.lanredor.android.utils.extensions.readium.entryLink
import com.lanredor.android.utils.extensions.readium.entryUrl
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Publication

class PublicationInfoActivity : AppCompatActivity() {
    /**
     * The cast yields null when the extra is absent, so requireNotNull throws on first use of
     * viewModel if the activity was started without going through launch.
     */
    private val viewModel: PublicationInfoViewModel by viewModels {
        PublicationInfoViewModel.create(
            application,
            requireNotNull(intent.getSerializableExtra(BOOK_LOCAL) as MPublication?)
        )
    }

    /**
     * Casting here throws a ClassCastException if the process's application object is not a
     * DeApplication.
     */
    private val deApplication: DeApplication
        get() = application as DeApplication
    private val readingNavigator: ReadingNavigator get() = deApplication.readingNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection is cancelled whenever the activity drops below STARTED and restarts on
            // return, so sheets and navigation only run while the screen is visible.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.onEach { event ->
                    when (event) {
                        is PublicationInfoViewModel.Event.OpenReading -> readingNavigator.open(event.locator())
                        is PublicationInfoViewModel.Event.OpenFeed -> OPDSActivity.openLink(this@PublicationInfoActivity, event.link(), null, null)
                        is PublicationInfoViewModel.Event.OpenLinkOrPublication -> {
                            // A publication without an entry link falls back to openPublication,
                            // which receives the whole publication object instead of a link.
                            val link = event.publication().entryLink()

                            if (link != null) {
                                OPDSActivity.openLink(
                                    context = this@PublicationInfoActivity,
                                    link = link,
                                    null,
                                    authenticationUrl = event.authenticationId(),
                                )
                            } else {
                                OPDSActivity.openPublication(
                                    context = this@PublicationInfoActivity,
                                    publication = event.publication(),
                                    null,
                                    authenticationUrl = event.authenticationId(),
                                )
                            }
                        }
                        is PublicationInfoViewModel.Event.ShowContextMenu -> showBookContextMenu(
                            event.publication(),
                            event.authenticationId()
                        )
                        is PublicationInfoViewModel.Event.ShowInfoSheet -> {
                            // The sheet receives only the identifier, not the publication object.
                            PublicationDetailsSheet.newInstance(event.publication().identifier())
                                .show(supportFragmentManager)
                        }
                    }
                }.launchIn(this)
            }
        }
        // The collector above only starts once the activity reaches STARTED, after onCreate
        // returns, so the navigator is attached before any OpenReading event is handled.
        readingNavigator.attach(this)

        setContent {
            AppTheme {
                // Collecting as state recomposes on each new value, so the menu button always
                // opens the sheet for the latest publication.
                val localPublication by viewModel.publication.collectAsState()

                TopAppBarWithBackButton(
                    title = "",
                    onBackClick = { finish() }
                ) {
                    IconButton(onClick = { showPublicationMenu(localPublication) }) {
                        Icon(Icons.Default.MoreVert, contentDescription = null)
                    }
                }
            }
        }
    }

    private fun showPublicationMenu(publication: MPublication) {
        PublicationMetadataSheet.newInstance(publication)
            .show(supportFragmentManager)
    }

    /**
     * Suspends for the database lookup and runs on the event collector's coroutine, so later
     * events wait until it finishes.
     */
    private suspend fun showBookContextMenu(publication: Publication, authenticationId: String) {
        // A null entry URL skips the lookup, leaves localPublication null and leads to the remote
        // menu sheet.
        val publicationId = publication.entryUrl()
        // Look up a stored copy of this publication by its URL
        val localPublication = publicationId
            ?.let { CantookDatabase.getInstance(this).publicationDao().findByUrl(it.toString()) }

        // A stored copy is identified to the local sheet only by its database id.
        if (localPublication != null)
            LocalPublicationMenuSheet.newInstance(localPublication.id)
                .show(supportFragmentManager)
        else
            showPublicationMenuSheet(supportFragmentManager, publication, authenticationId)
    }

    private fun showPublicationMenuSheet(
        manager: FragmentManager,
        publication: Publication,
        authenticationId: String,
    ) {
        PublicationMenuSheet.newInstance(publication, null, authenticationUrl = authenticationId)
            .show(manager)
    }

    companion object {
        /**
         * The same key is written by launch and read by the view model factory, so both sides must
         * keep using it.
         */
        private const val BOOK_LOCAL = "book_local"

        fun launch(
            context: Context,
            publication: MPublication
        ) {
            // The publication is sent as a Serializable extra, matching the getSerializableExtra
            // call in the view model factory.
            context.startActivity(
                Intent(context, PublicationInfoActivity::class.java)
                    .putExtra(BOOK_LOCAL, publication)
            )
        }
    }
}
