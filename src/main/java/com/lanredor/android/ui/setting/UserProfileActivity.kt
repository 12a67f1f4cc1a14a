/*
 * Drives a CatalogProfileViewModel built around an AuthenticationDocument. start does not put the
 * document in the intent: it stores it in a process-wide map under its id and passes only the id
 * and the title, and onCreate looks it up again. The view model's state drives the screen: a
 * spinner, a single profile row or an error toast. Pull-to-refresh and the two menu items call
 * into the view model.
 */
package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.UserProfileActivityBinding
import com.google.gson.Gson
import com.lanredor.android.R
import com.lanredor.android.bean.ProfileBean
import com.lanredor.android.ui.catalogs.CatalogProfileViewModel
import com.lanredor.android.ui.catalogs.CatalogProfileViewModel.UiState
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.utils.ToastHelper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

/**
 * A catalogue's profile page: the user's name, e-mail, and loans and holds counts, from the
 * document's profile link (signing in first if the catalogue asks). Its menu disconnects (forgets
 * the credentials) or removes the sign-in; either closes the page.
 */
class UserProfileActivity : AppCompatActivity() {

    private lateinit var binding: UserProfileActivityBinding
    private lateinit var viewModel: CatalogProfileViewModel
    private val adapter = ViewBinderAdapter(ProfileInfoAdapter())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserProfileActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing title becomes empty, and the same value heads the profile row.
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        this.title = title
        // The document was handed over in a process that is gone.
        val document = documents[intent.getStringExtra(EXTRA_DOCUMENT)] ?: return finish()
        // On recreation the provider returns the existing view model, and the factory, with its
        // document, is not used.
        viewModel = ViewModelProvider(this, CatalogProfileViewModel.createFactory(applicationContext, document))
            .get(CatalogProfileViewModel::class.java)

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { viewModel.loadProfileData(applicationContext) }
        lifecycleScope.launch {
            viewModel.state.collect { state ->
                binding.swipeRefresh.isRefreshing = state is UiState.Loading
                // Any state but Loading hides the refresh spinner. Browsing with no data empties
                // the list; otherwise its JSON becomes one profile row. An Error without a cause
                // still shows a toast, built from a plain Exception.
                when (state) {
                    is UiState.Browsing -> adapter.submitList(
                        state.datas?.let { listOf(UserProfileInfo(title, Gson().fromJson(it, ProfileBean::class.java))) }.orEmpty()
                    )
                    is UiState.Error -> ToastHelper.showError(this@UserProfileActivity, state.error ?: Exception(), R.string.profile_failed)
                    UiState.Disconnected, UiState.Removed -> finish()
                    UiState.Loading -> {}
                }
            }
        }
        // Loads only on first creation. After a configuration change the retained view model is
        // not asked again, and pull-to-refresh reloads on demand.
        if (savedInstanceState == null) {
            viewModel.loadProfileData(applicationContext)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_profile, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Neither item finishes the page here. It closes when the view model reports
            // Disconnected or Removed.
            R.id.action_disconnect -> viewModel.onClickDisconnect(applicationContext)
            R.id.action_remove -> viewModel.onClickRemove(applicationContext)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Up closes this page instead of navigating to a parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_DOCUMENT = "document"
        private const val EXTRA_TITLE = "title"

        /** The documents handed to this page in this process, by id. */
        private val documents = ConcurrentHashMap<String, AuthenticationDocument>()

        fun start(context: Context, authenticationDocument: AuthenticationDocument, title: String) {
            // The document is stored before the launch so that onCreate can find it. A second
            // document with the same id replaces the first.
            documents[authenticationDocument.id] = authenticationDocument
            context.startActivity(
                Intent(context, UserProfileActivity::class.java)
                    .putExtra(EXTRA_DOCUMENT, authenticationDocument.id)
                    .putExtra(EXTRA_TITLE, title)
            )
        }
    }
}
