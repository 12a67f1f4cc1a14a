/*
 * Keeps the list in step with the database. onCreate wires a RecyclerView to an adapter, then
 * collects the presenter's flow of authentications and submits each emitted list, so the rows
 * change whenever the flow emits rather than being read once.
 */
package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ActivityAccountManageBinding
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.presenter.impl.AuthenticationPresenterImpl
import com.lanredor.android.ui.list.ViewBinderAdapter
import kotlinx.coroutines.launch

/**
 * The accounts screen: the list of the catalogues' stored sign-ins, as the database has them; a row
 * opens the account's detail screen.
 */
class AccountManageActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAccountManageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = ViewBinderAdapter(AuthenticationAdapter(object : AuthenticationAdapter.ItemClickListener {
            override fun onClick(authentication: Authentication) {
                // The label this@AccountManageActivity is needed because inside the listener
                // object, this is the listener.
                AccountManageDetailActivity.start(this@AccountManageActivity, authentication)
            }
        }))
        binding.recyclerView.adapter = adapter
        // The collection runs until the activity is destroyed, including while it is stopped. A
        // recreated activity starts a new collection with a new presenter.
        lifecycleScope.launch {
            AuthenticationPresenterImpl().observeAuthentications(this@AccountManageActivity).collect { adapter.submitList(it) }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountManageActivity::class.java))
        }
    }
}
