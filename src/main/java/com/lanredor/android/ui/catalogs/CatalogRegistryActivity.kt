/*
 * Lists the catalogues from a registry feed and closes once one has been added. The view model is
 * built from the registry URL in the intent and from the catalogue and authentication DAOs. The
 * activity only renders the view model's state. Loading shows the progress bar, Browsing fills the
 * list, and Error shows a parse-failure toast. Either authentication state ends the screen with
 * RESULT_OK.
 */
package com.lanredor.android.ui.catalogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.ToastHelper
import java.net.URL

/**
 * The catalogues a registry feed lists; tapping one not yet stored adds it, and the screen closes
 * with RESULT_OK.
 */
class CatalogRegistryActivity : AppCompatActivity() {

    /**
     * The URL comes back as a Serializable extra and is null when the extra is missing.
     */
    private val viewModel: CatalogRegistryViewModel by viewModels {
        val database = CantookDatabase.getInstance(this)
        CatalogRegistryViewModel.Factory(
            intent.getSerializableExtra(EXTRA_REGISTRY_URL) as URL?,
            database.catalogDao(),
            database.authenticationDao()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog_registry)
        // Taps are handed to the view model; the list only changes when a new Browsing state
        // arrives.
        val adapter = CatalogItemAdapter(viewModel::onClickCatalog)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // Observed with the activity as owner, so states arrive only while it is started, and
        // observation ends when it is destroyed.
        viewModel.state.observe(this) { state ->
            progressBar.visibility =
                if (state is CatalogRegistryViewModel.ViewState.Loading) View.VISIBLE else View.GONE
            when (state) {
                is CatalogRegistryViewModel.ViewState.Browsing -> adapter.submitList(state.catalogs)
                is CatalogRegistryViewModel.ViewState.Error ->
                    ToastHelper.showShortMessage(this, getString(R.string.datas_parse_failed))
                // The catalogue is stored; signing in to it is offered from its row in the list.
                is CatalogRegistryViewModel.ViewState.NeedsAuthentication,
                is CatalogRegistryViewModel.ViewState.Authenticate -> {
                    setResult(RESULT_OK)
                    finish()
                }
                is CatalogRegistryViewModel.ViewState.Loading -> Unit
            }
        }
    }

    companion object {
        private const val EXTRA_REGISTRY_URL = "registryUrl"

        /**
         * URL is Serializable, so it travels as a serializable extra, which the view model factory
         * reads back.
         */
        fun createIntent(context: Context, registryUrl: URL): Intent =
            Intent(context, CatalogRegistryActivity::class.java).putExtra(EXTRA_REGISTRY_URL, registryUrl)
    }
}
