package com.lanredor.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.lanredor.android.R
import com.lanredor.android.ui.bookshelf.BooksSearchFragment
import com.lanredor.android.ui.bookshelf.SearchResultsFragment
import com.lanredor.android.ui.opds.OPDSBooksFragment
import com.lanredor.android.utils.extensions.android.setOnSearchAction
import org.readium.r2.shared.publication.Link

/**
 * Searches a [SearchSource]: the user's query is put into the source's search and the results
 * are shown below the search field. For a catalogue (OPDS), the search link's template gets the
 * query and its results are a grid of publications; for the library, the results are those of
 * the kind of the selected tab.
 */
class SearchActivity : AppCompatActivity() {

    enum class SearchSource { LIBRARY, OPDS }

    enum class SearchType(val titleRes: Int) {
        BOOKS(R.string.publications),
        AUTHORS(R.string.authors),
        CATEGORIES(R.string.categories),
        COLLECTIONS(R.string.collections),
    }

    /** The tabs of the library search. */
    private val types = listOf(SearchType.BOOKS, SearchType.AUTHORS, SearchType.CATEGORIES, SearchType.COLLECTIONS)

    private lateinit var searchField: EditText
    private lateinit var tabs: TabLayout

    private val source get() = intent.getSerializableExtra(EXTRA_SOURCE) as SearchSource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        searchField = findViewById(R.id.search_text)
        tabs = findViewById(R.id.tabs)
        if (source == SearchSource.LIBRARY) {
            tabs.visibility = View.VISIBLE
            val selected = (intent.getSerializableExtra(EXTRA_SEARCH_TYPE) as? SearchType)?.takeIf { it in types } ?: types.first()
            types.forEach { tabs.addTab(tabs.newTab().setText(it.titleRes), it == selected) }
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showResults()
                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        searchField.setOnSearchAction { showResults() }
    }

    /** Shows the results of the query: in the catalogue's search, or for the selected tab. */
    private fun showResults() {
        val query = searchField.text.toString().trim()
        val results: Fragment = when (source) {
            SearchSource.OPDS -> {
                if (query.isEmpty()) return
                val searchLink = intent.getParcelableExtra<Link>(EXTRA_LINK) ?: return
                val url = searchLink.expandTemplate(mapOf("query" to query, "searchTerms" to query)).href
                OPDSBooksFragment.newInstance(url, true)
            }
            SearchSource.LIBRARY -> types[tabs.selectedTabPosition].let { type ->
                if (type == SearchType.BOOKS) BooksSearchFragment.newInstance(query) else SearchResultsFragment.newInstance(type, query)
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, results).commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_LINK = "searchLink"
        private const val EXTRA_URL = "url"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_SEARCH_TYPE = "search_type"

        /** Searches [source] through [searchLink], found in the feed at [url]. */
        fun start(activity: Activity, searchLink: Link, url: String, source: SearchSource) {
            activity.startActivity(
                Intent(activity, SearchActivity::class.java)
                    .putExtra(EXTRA_LINK, searchLink)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_SOURCE, source)
            )
        }

        /** Opens the library search on the tab of [searchType]. */
        fun start(context: Context, searchType: SearchType) {
            context.startActivity(
                Intent(context, SearchActivity::class.java)
                    .putExtra(EXTRA_SEARCH_TYPE, searchType)
                    .putExtra(EXTRA_SOURCE, SearchSource.LIBRARY)
            )
        }
    }
}
