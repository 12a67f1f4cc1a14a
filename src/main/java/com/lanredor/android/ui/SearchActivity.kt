package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.lanredor.android.R
import com.lanredor.android.ui.bookshelf.SearchResultsFragment
import com.lanredor.android.utils.extensions.android.setOnSearchAction

/**
 * Searches the library: the query typed in the search field, among the kind of results of the
 * selected tab.
 */
class SearchActivity : AppCompatActivity() {

    enum class SearchSource { LIBRARY, OPDS }

    enum class SearchType(val titleRes: Int) {
        BOOKS(R.string.publications),
        AUTHORS(R.string.authors),
        CATEGORIES(R.string.categories),
        COLLECTIONS(R.string.collections),
    }

    /** The tabs of the library search; books by title (BooksSearchFragment) join with the reader. */
    private val types = listOf(SearchType.AUTHORS, SearchType.CATEGORIES, SearchType.COLLECTIONS)

    private lateinit var searchField: EditText
    private lateinit var tabs: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        searchField = findViewById(R.id.search_field)
        tabs = findViewById(R.id.tabs)
        val selected = (intent.getSerializableExtra(EXTRA_SEARCH_TYPE) as? SearchType)?.takeIf { it in types } ?: types.first()
        types.forEach { tabs.addTab(tabs.newTab().setText(it.titleRes), it == selected) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showResults()
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        searchField.setOnSearchAction { showResults() }
    }

    /** Shows the results of the query for the selected tab. */
    private fun showResults() {
        val type = types[tabs.selectedTabPosition]
        val query = searchField.text.toString().trim()
        val results: Fragment = SearchResultsFragment.newInstance(type, query)
        supportFragmentManager.beginTransaction().replace(R.id.results, results).commit()
    }

    companion object {
        private const val EXTRA_SEARCH_TYPE = "search_type"

        /** Opens the library search on the tab of [searchType]. */
        fun start(context: Context, searchType: SearchType) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra(EXTRA_SEARCH_TYPE, searchType))
        }
    }
}
