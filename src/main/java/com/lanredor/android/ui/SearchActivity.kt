package com.lanredor.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lanredor.android.R
import com.lanredor.android.ui.opds.OPDSBooksFragment
import org.readium.r2.shared.publication.Link

/**
 * Searches a [SearchSource]: the user's query is put into the source's search and the results
 * are shown below the search field. For a catalogue (OPDS), the search link's template gets the
 * query and its results are a grid of publications.
 */
class SearchActivity : AppCompatActivity() {

    enum class SearchSource { OPDS }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<EditText>(R.id.search_text).setOnEditorActionListener { view, actionId, _ ->
            val query = view.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH && query.isNotEmpty()) {
                search(query)
            }
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun search(query: String) {
        when (intent.getSerializableExtra(EXTRA_SOURCE) as SearchSource) {
            SearchSource.OPDS -> {
                val searchLink = intent.getParcelableExtra<Link>(EXTRA_LINK) ?: return
                val url = searchLink.expandTemplate(mapOf("query" to query, "searchTerms" to query)).href
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, OPDSBooksFragment.newInstance(url, true))
                    .commit()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_LINK = "searchLink"
        private const val EXTRA_URL = "url"
        private const val EXTRA_SOURCE = "source"

        /** Searches [source] through [searchLink], found in the feed at [url]. */
        fun start(activity: Activity, searchLink: Link, url: String, source: SearchSource) {
            activity.startActivity(
                Intent(activity, SearchActivity::class.java)
                    .putExtra(EXTRA_LINK, searchLink)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_SOURCE, source)
            )
        }
    }
}
