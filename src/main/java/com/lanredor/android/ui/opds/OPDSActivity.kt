package com.lanredor.android.ui.opds

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.catalogs.CatalogRegistryActivity
import com.lanredor.android.utils.extensions.readium.isCatalogsType
import com.lanredor.android.utils.extensions.readium.isPublicationDetailType
import com.lanredor.android.utils.extensions.readium.isPublicationsType
import java.net.URL
import kotlinx.coroutines.launch
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/**
 * The host of a catalogue's pages. Given a publication, it shows its detail page; given a link, it
 * fetches it and shows what it is: a publication's detail page, a grid of publications, or a
 * feed of navigation rows and publication groups; a feed of catalogues (a registry) goes to
 * [CatalogRegistryActivity], in this screen's place. A link that fails to load shows the error
 * state, whose tap loads it again.
 */
class OPDSActivity : AppCompatActivity() {

    private val viewModel: OPDSViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opds)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(EXTRA_TITLE) ?: link?.title ?: ""
        findViewById<View>(R.id.errorRefreshLayout).setOnClickListener { load() }
        if (savedInstanceState == null) {
            load()
        }
    }

    private val link: Link?
        get() = intent.getParcelableExtra(EXTRA_LINK)

    private fun load() {
        intent.extras?.getPublicationOrNull()?.let {
            show(OPDSBookDetailFragment.newInstanceWithPublication(it))
            return
        }
        val link = link ?: return
        findViewById<View>(R.id.errorRefreshLayout).visibility = View.GONE
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        lifecycleScope.launch {
            val result = viewModel.parseLink(link, intent.getStringExtra(EXTRA_AUTHENTICATION_URL))
            findViewById<View>(R.id.progressBar).visibility = View.GONE
            result
                .onSuccess { data ->
                    if (data.isCatalogsType) {
                        startActivity(CatalogRegistryActivity.createIntent(this@OPDSActivity, URL(link.href)))
                        finish()
                        return@onSuccess
                    }
                    show(
                        when {
                            data.isPublicationDetailType -> OPDSBookDetailFragment.newInstanceWithPublication(data.publication!!)
                            data.isPublicationsType -> OPDSBooksFragment.newInstance(link.href, false)
                            else -> OPDSMultiTypeFragment.newInstance(link.href)
                        }
                    )
                }
                .onFailure {
                    findViewById<View>(R.id.errorRefreshLayout).visibility = View.VISIBLE
                }
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_LINK = "link"
        private const val EXTRA_CATALOG_ID = "catalogId"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_AUTHENTICATION_URL = "authenticationUrl"

        /**
         * Opens [link]; [catalogId] is the catalogue it belongs to, [title] the screen's title
         * (the link's own title otherwise) and [authenticationUrl] the authentication document
         * that protects it.
         */
        fun newIntent(
            context: Context,
            link: Link,
            catalogId: Int? = null,
            title: String? = null,
            authenticationUrl: String? = null,
        ): Intent = Intent(context, OPDSActivity::class.java)
            .putExtra(EXTRA_LINK, link)
            .putExtra(EXTRA_CATALOG_ID, catalogId)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_AUTHENTICATION_URL, authenticationUrl)

        fun openLink(context: Context, link: Link, catalogId: Int? = null, authenticationUrl: String? = null) {
            context.startActivity(newIntent(context, link, catalogId, authenticationUrl = authenticationUrl))
        }

        fun openPublication(context: Context, publication: Publication, catalogId: Int? = null, authenticationUrl: String? = null) {
            context.startActivity(
                Intent(context, OPDSActivity::class.java)
                    .putExtras(Bundle().apply { putPublication(publication) })
                    .putExtra(EXTRA_CATALOG_ID, catalogId)
                    .putExtra(EXTRA_TITLE, publication.metadata.title)
                    .putExtra(EXTRA_AUTHENTICATION_URL, authenticationUrl)
            )
        }

        /** Opens a catalogue's root feed, titled with its name. */
        fun openCatalog(context: Context, catalog: Catalog) {
            context.startActivity(newIntent(context, Link(href = catalog.href), catalog.id, catalog.name))
        }
    }
}
